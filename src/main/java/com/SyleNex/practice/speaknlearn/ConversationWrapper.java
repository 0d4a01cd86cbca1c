/*
 * Downloads and caches everything one conversation lesson needs, then hands off to the game screen
 * that matches the lesson's type. onCreate reads the launch extras, shows the lesson image and
 * starts a DownloadTask, either right away or once the shared-element enter transition ends. The
 * task loads the lesson JSON from the local database or the server and sets gameType from it. It
 * then fetches each missing archive or image through downloadArchive, which reports progress
 * through showProgress on top of the running progressOffset. onPostExecute starts the matching
 * game activity or shows a retry button. The fields below are written on the background thread and
 * read back on the UI thread, so the task must finish before they are used.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.database.entity.ConversationPreview;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ConversationWrapper
 *
 *  This class downloads game files from server and redirects to the matching conversation game activity
 *
 *
 */

public class ConversationWrapper extends CAActivity
{

	/**
	 * Default lesson id, kept only when the launch extras have no "id" key; an id of -1 closes the
	 * screen in onCreate before anything loads.
	 */
	public int			conversationId		= 98;
	public boolean 		isUserProfile;
	public boolean		calledFromPractice;
	/**
	 * Percentage already reached by earlier download steps; showProgress adds each step's own
	 * progress to it, so every step reports from 0 up to its own weight.
	 */
	public int			progressOffset		= 0;
	/**
	 * Read from the "isPracticeGame" extra and passed on unchanged under the same key to the game
	 * activity.
	 */
	public int			practiceGame        = 0;
	/**
	 * Taken from the lesson JSON "coin" value, but only when the JSON also has an "offline" key;
	 * otherwise it stays 0 and 0 is forwarded.
	 */
	public int			coin				= 0;
	/**
	 * Lesson data, filled by the database lookup or by fetchGameData, and serialized into the game
	 * intent as "conversation".
	 */
	public JSONObject	gameJson			=null;
	public ProgressBar	progressBar;
	public TextView		progressText;
	public String		language;
	public RelativeLayout loadingLayout;
	public SwipeRefreshLayout pullToRefreshLayout;
	public RelativeLayout progressLayout;
	public float density;
	public float		screenWidthDp;
	public float		screenHeightDp;
	/**
	 * Chosen from the JSON "type": "avatar" gives 1, "video" gives 2, "new_video" gives 3,
	 * anything else gives 0. It picks both the download plan and the activity that is launched.
	 */
	public int			gameType			= 0;
	/**
	 * Expression image file names (with ".png") that are not yet on disk; built only for types 1
	 * and 3, before their download loop runs.
	 */
	public ArrayList<String>	imagesToDownload	= null;
	/**
	 * The JSON "avatar" value for types 1, 2 and 3 when "friend_avatar_type" is "1" or "2";
	 * forwarded as "avatarPackage" only for types 1 and 3.
	 */
	public String		avatarPackage;
	/**
	 * When non-empty after a failed run, onPostExecute shows this text and turns the retry button
	 * into an update-app button.
	 */
	public String		errorMessage		= null;
	/**
	 * Becomes true when "adDetails" holds an "EndScreenBannerAd" or a "FullScreenAd" object. It is
	 * never set back to false inside the task, so the retry listener clears it before each new
	 * run.
	 */
	public boolean     hasAdDetails;
	public int			stepProgress		= 0;
	/**
	 * Label sent with the analytics events; it follows the same type mapping as gameType.
	 */
	public String		conversationType	= "Conversation";
	/**
	 * The task currently running; startDownloadTask cancels it before it is replaced.
	 */
	public DownloadTask downloadTask;
	public TextView	headingText;
	public TextView 	tryAgainButton;
	/**
	 * Number of retry clicks, reported when the user backs out.
	 */
	public int			tryAgainAttempt	= 0;
	/**
	 * Set from the "preview" extra. It switches the image path, the database table, the server
	 * action and the saved record to their preview variants.
	 */
	public boolean 	isPreview;
	/**
	 * Keeps the id the preview was opened with, after conversationId has been replaced by the
	 * preview's "Level" value. When set, it also triggers the extra audio download keyed by this
	 * id.
	 */
	public String 		previewId;
	public boolean 	isOffline;
	/**
	 * 1 when the fetched JSON has "showinlist" equal to "true" (any case), else 0; stored with the
	 * saved record.
	 */
	public int 		showInList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_wrapper);
		// The screen size is converted to dp by dividing pixels by density: 1920 px tall at
		// density 3 gives 640 dp.
		density		= getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        screenHeightDp	= outMetrics.heightPixels / density;
        screenWidthDp	= outMetrics.widthPixels  / density;
		tryAgainButton = (TextView)this.findViewById(R.id.tryAgainButtonInStartPopup);
		loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		pullToRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.pullToRefreshInLoading);
		// setRefreshing is posted to the view's message queue instead of being called directly, so
		// it runs after the layout has been attached and the spinner is drawn.
		pullToRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.setRefreshing(true);
			}
		});
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		progressBar		= (ProgressBar)this.findViewById(R.id.progress_bar);
		progressText	= (TextView)this.findViewById(R.id.progress_text);
		headingText = (TextView)findViewById(R.id.headingText);
		View articleImageView = findViewById(R.id.articleImage);
		ViewGroup.LayoutParams layoutParams = articleImageView.getLayoutParams();
		// Multiplying by density turns the dp height back into pixels, and the image takes 32.5%
		// of it: 640 dp * 3 * 0.325 = 624 px.
		layoutParams.height = (int) ((screenHeightDp*density)*0.325);
		//Get the conversation id
		Bundle b	= getIntent().getExtras();
		if(b!=null) {
			isUserProfile     = b.getBoolean("isUserProfile", false);
			calledFromPractice = b.getBoolean("calledFromPractice", false);
			// The extra is read with getInt here, and the value is later forwarded with putInt
			// under the same key.
			practiceGame = b.getInt("isPracticeGame", 0);
			Log.d("ConvPr", "in convWrapper isPrac: "  + practiceGame);
			isPreview = b.getBoolean("preview",false);
			// On API levels above 19 the image gets the name "image_<transitionPosition>". The
			// calling screen must use the same name for the shared-element animation to join the
			// two views.
			if (calledFromPractice && Build.VERSION.SDK_INT > 19) {
				if (calledFromPractice)
				{
					Log.d("WrapperConversation", "image_" + b.getInt("transitionPosition"));
					View image = findViewById(R.id.articleImage);
					image.setTransitionName("image_" + b.getInt("transitionPosition"));
				}
			}
		}
        // The id is read apart from the other extras, so the default of 98 holds whenever the key
        // is absent, even if other extras are present.
        if (b != null && b.containsKey("id")) {
			conversationId = b.getInt("id");
		}
		Log.d("WrapperConversation", "id is " + conversationId);
		if (conversationId == -1) {
			finish();
			return;
		}
		// Loaded before the download starts, so the image shows (or its placeholder does) while
		// the progress bar runs.
		loadArticleImage();

		// Send Analytics data for Conversation Activity started
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ConversationId", String.valueOf(conversationId));
			CAAnalyticsUtility.sendEvent("Conversation", "ConversationActivityStarted", ""+conversationId);
			CAUtility.event(getApplicationContext(), "ConversationActivityStarted", params);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
			e.printStackTrace();
		}
		
		// The button's own text decides the action. The update text set by onPostExecute opens the
		// store; otherwise a network check runs, and only when connected does the download
		// restart.
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryAgainAttempt++;
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ConversationId", String.valueOf(conversationId));
					CAAnalyticsUtility.sendEvent("Conversation", "ConversationDownloadTryAgainClicked", ""+conversationId);
					CAUtility.event(getApplicationContext(), "ConversationDownloadTryAgainClicked", params);
				} catch (Exception e) {
					if(CAUtility.isDebugModeOn)
					e.printStackTrace();
				}
				// State from the failed run is cleared, so ad detection and progress start again
				// from the lesson JSON of the new run.
				stepProgress = 0;
				hasAdDetails = false;
				// onPostExecute sets this text only when the server returned an error message, so
				// a match means the lesson can't be served and the app itself needs updating.
				if (getString(R.string.setting_update_app).equalsIgnoreCase(tryAgainButton.getText().toString())) {
					final String appPackageName = getPackageName();
					try {
						// The market: scheme is tried first. If no activity can handle it, the web
						// listing URL is tried, and if that fails too the click does nothing more
						// than log in debug mode.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					} catch (ActivityNotFoundException anfe) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
						} catch (ActivityNotFoundException ex) {
							if (CAUtility.isDebugModeOn) {
								ex.printStackTrace();
							}
						}
					}
				} else if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
					CAUtility.showToast(getString(R.string.network_error_1));
				} else {
					// The button is hidden and the progress layout shown before the new task
					// starts, so a second click can't start another run.
					tryAgainButton.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					tryAgainButton.setText("loading...");
					startDownloadTask();
				}
			}
		});
		// When arriving from the practice list with a shared-element animation, the download waits
		// until the enter transition ends so the transition runs smoothly; in all other cases it
		// starts at once.
		if (calledFromPractice && Build.VERSION.SDK_INT > 19) {
			try {
			getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
				@Override
				public void onTransitionStart(Transition transition) {
					Log.d("WrapperConversation", "onTRansitionStart");
				}

				@Override
				public void onTransitionEnd(Transition transition) {
					Log.d("WrapperConversation", "inside onTRansitionEnd ");
					startDownloadTask();
				}

				@Override
				public void onTransitionCancel(Transition transition) {
				}

				@Override
				public void onTransitionPause(Transition transition) {
				}

				@Override
				public void onTransitionResume(Transition transition) {
				}
			});
			} catch (Exception e) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d("WrapperConversation", "Else startDoenload ");
			startDownloadTask();
		}
	}

	/**
	 * Points Glide at the lesson image under Practice.BASE_PATH, in the preview folder when
	 * isPreview is set, with a placeholder while it loads. The destroyed check comes first because
	 * Glide.with rejects an activity that is already destroyed. Any other exception is only logged
	 * in debug mode.
	 */
	public final void loadArticleImage() {
		try {
			String downloadPath = Practice.BASE_PATH + "conversation" + "/conversation_" + this.conversationId + ".webp";
			if (isPreview) {
				downloadPath = Practice.BASE_PATH + "conversation_preview" + "/conversation_preview_" + this.conversationId + ".webp";
			}
			ImageView imageView = (ImageView) findViewById(R.id.articleImage);
			Log.i("ImageTesting", "downloadpath = " + downloadPath);
			if (CAUtility.isActivityDestroyed(this)) {
				return;
			}
			Glide.with(this).load(downloadPath).apply(RequestOptions.placeholderOf(R.drawable.placeholder_conversations)).into(imageView);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the step's own progress to progressOffset and caps the sum at 100. With an offset of 30
	 * and a step value of 12 the bar shows 42%; with an offset of 90 and a step value of 15 it
	 * shows 100%. The update is posted to the UI thread because the download steps call this from
	 * the background thread.
	 */
	public final void showProgress(final long progress)
	{
		final long total=progress+progressOffset;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(Math.round(total>100?100.0f:total));
				progressText.setText((total<=100?total:100)+"%");
			}
		});
	}
	
	/**
	 * Streams downloadPath into savePath and unzips it into unzipPath when isUnzip is true.
	 * progressCount is the share of the bar this file is worth. Returns true on success. On any
	 * exception it closes the streams, disconnects, deletes the partial file and returns false.
	 */
	public final boolean downloadArchive(String savePath, String downloadPath, String unzipPath, boolean isUnzip, int progressCount)
	{
		// Spaces are encoded by hand because java.net.URL does not percent-encode the path.
		downloadPath = downloadPath.replaceAll(" ", "%20");
		Log.i("ConversationDownload", "Savepath = "+savePath);
		Log.i("ConversationDownload", "downloadPath = "+downloadPath);
		Log.i("ConversationDownload", "unzipPath = "+unzipPath);
		Log.i("ConversationDownload", "isUnzip = "+isUnzip);
		BufferedInputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection conection = null;
		try
		{
			File saveFile = new File(savePath);
			// Any earlier copy is removed so a fresh file is fetched. If the delete fails and the
			// file still exists, the method returns true without downloading.
			saveFile.delete();
			if (saveFile.exists())
				return true;

			// Download the archive at this location.
			URL url = new URL(downloadPath);
			conection = (HttpURLConnection) url.openConnection();
			// The content length may be -1 when the server sends none; in that case the file still
			// downloads, but no progress is reported.
			conection.connect();
			// this will be useful so that you can show a tipical 0-100% progress bar
			int lenghtOfFile = conection.getContentLength();


			// download the file
			input = new BufferedInputStream(conection.getInputStream());

			// Output stream
			saveFile.getParentFile().mkdirs();
			// Parent folders are created first because the target folders for lessons, avatars and
			// images may not exist yet.
			output = new FileOutputStream(savePath);

			// The file is read in 4 KB chunks. Each chunk adds to total, which is a long so large
			// files don't overflow it.
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) > 0)
			{
				total += count;
				Log.d("ConversationDownload", "ISndieieieie "+count);
				// writing data to file
				output.write(data, 0, count);
				// publishing the progress....
				if (lenghtOfFile > 0)
					showProgress((progressCount*total/lenghtOfFile));
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();
			Log.i("ConversationDownload", "Called for MP3 zip file exist : "+new File(savePath).exists());
			// Unzipping starts only after both streams are closed, so the archive on disk is
			// complete. An exception thrown while unzipping also ends in the catch below, which
			// deletes the archive.
			if(isUnzip) {
				FileUnzipper zipper = new FileUnzipper(savePath, unzipPath, false);
				zipper.unzip();
			}
			return true;
		}
		catch (Exception e)
		{
			if(CAUtility.isDebugModeOn)
			CAUtility.printStackTrace(e);
			try {
				if (output != null) output.close();
			} catch (IOException ignored) {
			}
			try {
				if (input != null) input.close();
			} catch (IOException ignored) {
			}
			if (conection != null) conection.disconnect();
			new File(savePath).delete();
			Log.i("ConversationDownload", "crashed");
		}
		return false;
	}

	/**
	 * Sends the user id, language and testing flag to the server's custom-avatar details action.
	 * The raw reply is stored under "KEY_CUSTOM_AVATAR_DATA". It calls the server synchronously,
	 * so it may only run off the main thread, as it does from doInBackground. On any exception the
	 * earlier stored value stays.
	 */
	public final void fetchCustomAvatarDetails() {

		ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
		params.add(new CAServerParameter("user_properties", "true"));
		params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
		params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
		params.add(new CAServerParameter("testing", String.valueOf(ChooseCustomAvatar.IS_TESTING)));
		try {
			String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getCustomAvatarDetails", params);
			System.out.println("morgann res1:" + result);
			Preferences.put(this, "KEY_CUSTOM_AVATAR_DATA", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for one lesson's game data, using the preview-assets action when isPreview
	 * is set. The reply is an object with either a "success" or an "error" member. Returns true
	 * only for "success"; an "error" fills errorMessage; a network or parse failure, or a reply
	 * with neither key, returns false.
	 */
	public final boolean fetchGameData() {
		ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
		params.add(new CAServerParameter("id", String.valueOf(conversationId)));
		params.add(new CAServerParameter("games", "true"));
        // "NA" is sent when no hello code has been stored.
        params.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA")));
		try {
			String result = CAServerInterface.callPHPActionSync(this,isPreview?"getVideoAssetsDataById":"getConversationGameDataById", params);
			JSONObject response = new JSONObject(result);
			if (response.has("success")) {
				// optJSONObject gives null if "success" holds something other than an object. The
				// method still returns true, and doInBackground checks gameJson for null and
				// emptiness afterwards.
				gameJson = response.optJSONObject("success");
				return true;
			} else if (response.has("error")) {
				errorMessage = response.optString("error");
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the current server version of the "avatarassets" bundle. If the request fails, the
	 * reply lacks "success", or the value can't be parsed as an integer, it falls back to the
	 * version stored after the last complete download, or -1 if none is stored. Callers compare
	 * the result with that stored version to decide whether avatar assets must be fetched again.
	 */
	public final int fetchAvatarVersion() {
		ArrayList<CAServerParameter> params = new ArrayList<>();
		params.add(new CAServerParameter("prefKey", "avatarassets"));
		params.add(new CAServerParameter("app_version", "true"));
		params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
		params.add(new CAServerParameter("testing",  String.valueOf(ChooseCustomAvatar.IS_TESTING)));
		params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
		if (CAUtility.isDebugModeOn) {
			// In debug mode the server is asked to skip its cache, so version changes show up at
			// once.
			params.add(new CAServerParameter("resetCache", "1"));
		}
		String result;
		try {
			result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getCourseVersionList", params);
			System.out.println("morgann res:"+result);
		} catch (IOException e) {
			CAUtility.printStackTrace(e);
			return Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1);
		}
		try {
			JSONObject response = new JSONObject(result);
			if (!response.has("success")) {
				return Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1);
			}
			JSONObject resultArr = response.optJSONObject("success");
			// Integer.valueOf on an empty or non-numeric string throws NumberFormatException,
			// which is caught below and turned into the stored fallback.
			return Integer.valueOf(resultArr.optString("avatarassets"));
		} catch (Exception e2) {
			e2.printStackTrace();
			return Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1);
		}
	}
	
	/**
	 * Runs the whole lookup-and-download pipeline off the main thread, then switches screens on
	 * the main thread. Every download step returns false as soon as a required file fails.
	 * Optional ad-image failures are logged, their folder is removed and the run goes on.
	 */
	public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		public void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			int loadingProgress = progress[0];
			int totalProgress = progress[1];
			progressBar.setProgress(Math.round(totalProgress));
			progressText.setText(loadingProgress+"%");
		}

		@Override
		public Boolean doInBackground(Void... voids) {
			Log.d("ConversationDownload", "Inside doInBanckGround");
			// The lowercased source language is the lookup key for the cached lesson and is stored
			// with the saved record.
			language	= Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase();
			if(isPreview) {
				gameJson = ConversationPreview.getConversationById(conversationId, language);
				// A cached preview whose "Level" is set swaps ids: opening preview 12 with Level
				// "45" leaves previewId "12" and conversationId 45. Later downloads and the
				// launched game then use the level id.
				if (gameJson != null && gameJson.length() > 0 && CAUtility.isValidString(gameJson.optString("Level"))) {
					try {
						int levelId = Integer.valueOf(gameJson.optString("Level"));
						previewId = conversationId+"";
						conversationId = levelId;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else{
				gameJson = Conversation.getConversationById(conversationId, language);
			}
			Log.d("CONVREVAMPVIDEO", "gameJSon " + gameJson);
			boolean isNewGameJSONSave = false;
			// Cached data counts as missing when it is null, empty or lacks "FriendName". In that
			// case the lesson must be fetched, and with no connection the task fails at once.
			if (gameJson == null || gameJson.length() == 0 || (gameJson != null && !gameJson.has("FriendName"))) {
				if ((CAUtility.isConnectedToInternet(getApplicationContext()))) {
					if (fetchGameData()) {
						if (gameJson != null && gameJson.length() > 0) {
							isNewGameJSONSave = true;
							// showInList and the analytics below are only set for a freshly
							// fetched lesson; for a cached lesson showInList stays at 0.
							showInList = 0;
							if("true".equalsIgnoreCase(gameJson.optString("showinlist"))){
								showInList = 1;
							}
							if (gameJson.has("offline")) {
								try {
									isOffline = gameJson.getBoolean("offline");
									coin = gameJson.optInt("coin", 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Freshly fetched preview data gets the same Level-for-id swap as
							// cached data. If "Level" is missing or not a number, the exception is
							// logged and the original id is kept.
							if (isPreview){
								try {
									int levelId = Integer.valueOf(gameJson.optString("Level"));
									previewId = conversationId+"";
									conversationId = levelId;
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							// A missing "type" key counts as an avatar lesson when both friend
							// mapping keys are present, and as a plain lesson otherwise.
							if (gameJson.has("type")) {
								String type = gameJson.optString("type");
								if ("avatar".equalsIgnoreCase(type)) {
									gameType = 1;
									conversationType = "AvatarConversation";
								} else if ("video".equalsIgnoreCase(type)) {
									gameType = 2;
									conversationType = "VideoConversation";
								} else if("new_video".equalsIgnoreCase(type)) {
									gameType = 3;
									conversationType = "VideoConversation";
								} else {
									gameType = 0;
									conversationType = "Conversation";
								}
							} else if (gameJson.has("FriendPhoneMappings") && gameJson.has("FriendExpressionMappings")) {
								gameType = 1;
								conversationType = "AvatarConversation";
							} else {
								gameType = 0;
								conversationType = "Conversation";
							}
							// Send Analytics data for Conversation  started
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("ConversationId", String.valueOf(conversationId));
							params.put("ConversationType", conversationType);
							CAAnalyticsUtility.sendEvent("Conversation", "ConversationDownloadingStarted", conversationId+":"+conversationType);
							CAUtility.event(getApplicationContext(), "ConversationDownloadingStarted", params);
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			// This second pass sets type and offline state again, because a lesson found in the
			// database skipped the block above.
			if (gameJson != null && gameJson.length() > 0) {
				if (gameJson.has("offline")) {
					try {
						isOffline = gameJson.getBoolean("offline");
						coin = gameJson.optInt("coin", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (gameJson.has("type")) {
					String type = gameJson.optString("type");
					if ("avatar".equalsIgnoreCase(type)) {
						gameType = 1;
						conversationType = "AvatarConversation";
					} else if ("video".equalsIgnoreCase(type)) {
						gameType = 2;
						conversationType = "VideoConversation";
					} else if ("new_video".equalsIgnoreCase(type)) {
						gameType = 3;
						conversationType = "VideoConversation";
					} else {
						gameType = 0;
						conversationType = "Conversation";
					}
				} else if (gameJson.has("FriendPhoneMappings") && gameJson.has("FriendExpressionMappings")) {
					gameType = 1;
				} else {
					gameType = 0;
				}
				// stepProgress is zeroed here before the type-specific downloads start.
				stepProgress = 0;
				if (gameJson != null && gameJson.has("adDetails")) {
					JSONObject adDetailsJson = gameJson.optJSONObject("adDetails");
					JSONObject endScreenBannerAdJson = adDetailsJson.optJSONObject("EndScreenBannerAd");
					JSONObject fullScreenAdJson = adDetailsJson.optJSONObject("FullScreenAd");
					// Either ad object alone is enough to set the flag.
					if (!(endScreenBannerAdJson == null && fullScreenAdJson == null)) {
						hasAdDetails = true;
					}
				}
				// A plain lesson with ads downloads only its ad-image archive, and that archive
				// gets the whole bar from 0 to 100. Lesson data alone is enough for plain lessons
				// without ads.
				if (gameType == 0 && hasAdDetails) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setMax(100);
						}
					});
					progressOffset = 0;
					showProgress(0);
					// The existence of the unzip folder serves as the cache marker; if it exists,
					// nothing is downloaded and the bar is not moved here.
					String adImagePath = getFilesDir() + "/CustomConversations/AdImages/" + conversationId + "/";
					File adImageFile = new File(adImagePath);
					if (!adImageFile.exists()) {
						// Download if not in memory.
						String savePath = adImagePath + conversationId + ".zip";
						String downloadPath = ConversationGame1.BASE_PATH_AD_IMAGE + conversationId + ".zip";
						String unzipPath = getFilesDir() + "/CustomConversations/AdImages/" + conversationId + "/";
						Log.i("WrapperConversation", "Called for ad images");
						// A failed ad download removes the folder, so the next run tries again,
						// and the lesson still opens.
						if (!downloadArchive(savePath, downloadPath, unzipPath, true, 100)) {
							Log.i("WrapperConversation", "Called for ad images not download");
							CAUtility.deleteFileRecursive(getApplicationContext(), adImageFile);
						}
						progressOffset = 100;
						showProgress(100);
						Log.i("WrapperConversation", "Called for MP3 successfully download and unzip");
					}
				} else if (gameType == 1 || gameType == 3) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For these lessons the bar is stretched to full width and the percent
							// text is hidden.
							RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
							p.leftMargin = 0;
							p.rightMargin = 0;
							p.addRule(RelativeLayout.CENTER_VERTICAL, 0);

							progressBar.setLayoutParams(p);

							progressText.setVisibility(View.GONE);
						}
					});
					try {

						// FriendExpressionMappings is an array of arrays of objects. Each object
						// may carry a "replace" array whose entries name an "image2" file. Names
						// whose png is not on disk and that stay inside the images folder are
						// queued for download.
						final JSONArray expressions	= new JSONArray(gameJson.optString("FriendExpressionMappings"));
						imagesToDownload = new ArrayList<>();
						for(int expressionCount = 0; expressionCount<expressions.length(); expressionCount++) {
							for(int i = 0; i<expressions.getJSONArray(expressionCount).length(); i++) {
								JSONObject jsonObject = expressions.getJSONArray(expressionCount).getJSONObject(i);
								if(jsonObject.has("replace")) {
									JSONArray replaceArray = jsonObject.getJSONArray("replace");
									for(int replaceCount = 0; replaceCount<replaceArray.length(); replaceCount++) {
										// A malformed replace entry is skipped on its own. A
										// malformed outer structure reaches the catch below and
										// fails the whole run.
										try {
											String imageName = replaceArray.getJSONObject(replaceCount).getString("image2")+ ".png";
											String imagePath = getFilesDir() + "/Advance Conversation Game/images/"+imageName;
											File imageFile = new File(imagePath);
											if(!imageFile.exists() && isInsideFolder(getFilesDir() + "/Advance Conversation Game/images/", imageName)) {
												imagesToDownload.add(imageName);
											}
										} catch (Exception e) {
											if(CAUtility.isDebugModeOn) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
						// The user's own expression mappings are scanned the same way, and names
						// already queued are skipped.
						if (gameJson.has("MyExpressionMappings")) {
							final JSONArray myExpressions = new JSONArray(gameJson.optString("MyExpressionMappings"));
							for (int expressionCount = 0; expressionCount < myExpressions.length(); expressionCount++) {
								for (int i = 0; i < myExpressions.getJSONArray(expressionCount).length(); i++) {
									JSONObject jsonObject = myExpressions.getJSONArray(expressionCount).getJSONObject(i);
									if (jsonObject.has("replace")) {
										JSONArray replaceArray = jsonObject.getJSONArray("replace");
										for (int replaceCount = 0; replaceCount < replaceArray.length(); replaceCount++) {
											try {
												String imageName = replaceArray.getJSONObject(replaceCount).getString("image2") + ".png";
												String imagePath = getFilesDir() + "/Advance Conversation Game/images/" + imageName;
												File imageFile = new File(imagePath);
												if (!imageFile.exists() && !imagesToDownload.contains(imageName) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/images/", imageName)) {
													imagesToDownload.add(imageName);
												}
											} catch (Exception e) {
												if (CAUtility.isDebugModeOn) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							}
						}
					} catch (Exception e2) {
						if(CAUtility.isDebugModeOn)
						e2.printStackTrace();
						return false;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setMax(100);
						}
					});
					progressOffset = 0;
					showProgress(0);
					// The version is read once here. It is stored only after every step has
					// succeeded, so a run that fails still sees the old stored version and fetches
					// the avatar assets again next time.
					int avatarVersion = fetchAvatarVersion();
					if (hasAdDetails) {
						String adImagePath = getFilesDir() + "/Advance Conversation Game/AdImages/" + conversationId + "/";
						File adImageFile = new File(adImagePath);
						if (!adImageFile.exists()) {
							// Download if not in memory.
							String savePath = adImagePath + conversationId + ".zip";
							String downloadPath = ConversationGameAvatar.BASE_PATH_AD_IMAGE + conversationId + ".zip";
							String unzipPath = getFilesDir() + "/Advance Conversation Game/AdImages/" + conversationId + "/";
							Log.i("WrapperConversation", "Called for ad images");
							// The ad archive gets a 10-point share. The offset moves to 10 below
							// whether it succeeded or not.
							if (!downloadArchive(savePath, downloadPath, unzipPath, true, 10)) {
								Log.i("WrapperConversation", "Called for ad images not download");
								CAUtility.deleteFileRecursive(getApplicationContext(), adImageFile);
							}
							Log.i("WrapperConversation", "Called for MP3 successfully download and unzip");
						} else {
							showProgress(10);
						}
					} else {
						showProgress(10);
					}
					progressOffset = 10;
					final String savePathMp3 = getFilesDir() + "/Advance Conversation Game/" + conversationId + "/" + conversationId + ".zip";
					String downloadPathMp3 = ConversationGameAvatar.BASE_PATH_MP3 + conversationId + ".zip";
					String unzipPath = getFilesDir() + "/Advance Conversation Game/" + conversationId + "/";
					File unzipFile = new File(unzipPath);
					boolean alreadyExists = false;
					// The audio folder counts as present when any file name in it contains "mp3"
					// or "mp4", in any case; an empty or unrelated folder triggers a new download.
					if (unzipFile.exists()) {
						File[] fList = unzipFile.listFiles();
						Log.d("ConversationDownload", "unzipPathVal " + unzipPath);
						for (int i = 0; i < fList.length; i++) {
							String fiName = fList[i].getName();
							Log.d("ConversationDownload", "unzipPath fiName " + fiName);
							if (fiName.toLowerCase().contains("mp3") || fiName.toLowerCase().contains("mp4")) {
								alreadyExists = true;
								break;
							}
						}
					}
					Log.d("ConversationDownload", "unzipPath containsMedia " + alreadyExists);
					if (!alreadyExists) {
						Log.i("ConversationDownload", "Called for MP3");
						// Lesson audio is required, so a failed download ends the run.
						if (!downloadArchive(savePathMp3, downloadPathMp3, unzipPath, true, 20)) {
							Log.i("ConversationDownload", "Called for MP3 not download");
							return false;
						}
						Log.i("ConversationDownload", "Called for MP3 successfully download and unzip");
					} else {
						showProgress(20);
					}
					progressOffset = progressOffset + 20;
					// Only previews that were resolved to a level have a previewId. Their extra
					// audio goes into a folder named by the preview id.
					if (CAUtility.isValidString(previewId)) {
						final String savePathMyMp3 = getFilesDir() + "/Advance Conversation Game/" + previewId + "/" + previewId + ".zip";
						String downloadPathMyMp3 = ConversationGameAvatar.BASE_PATH_MY_MP3 + previewId + ".zip";
						String unzipPathMyMp3 = getFilesDir() + "/Advance Conversation Game/" + previewId + "/";
						File myMp3File = new File(unzipPathMyMp3);
						if (!myMp3File.exists()) {
							Log.i("WrapperConversation", "Called for MP3");
							if (!downloadArchive(savePathMyMp3, downloadPathMyMp3, unzipPathMyMp3, true, 20)) {
								Log.i("WrapperConversation", "Called for MP3 not download");
								CAUtility.deleteFileRecursive(getApplicationContext(), myMp3File);
								return false;
							}
							Log.i("WrapperConversation", "Called for MP3 successfully download and unzip");
						} else {
							showProgress(20);
						}
					} else {
						showProgress(20);
					}
					// The avatar details text is fetched again only when the server version is
					// newer than the one stored.
					if (avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
						fetchCustomAvatarDetails();
					}
					progressOffset = progressOffset + 20;
					String savePath;
					String downloadPath;
					String unzipPath2;
					File crditFile;
					// "2" selects the shared custom-avatar image set, "1" a named avatar package.
					// Any other value means this build can't show the lesson, so errorMessage asks
					// for an update. A lesson without the key skips this step.
					if (gameJson.has("friend_avatar_type")) {
						if (gameJson.optString("friend_avatar_type").equalsIgnoreCase("2")) {
							avatarPackage = gameJson.optString("avatar");
							String imageFolder = ChooseCustomAvatar.IS_TESTING ? "images_test" : "images";
							if (CAUtility.isValidString(avatarPackage)) {
								savePath = getFilesDir() + ChooseCustomAvatar.SAVE_PATH;
								crditFile = new File(savePath);
								if (!crditFile.exists() || avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
									savePath = savePath + "" + imageFolder + ".zip";
									downloadPath = ChooseCustomAvatar.BASE_PATH + "" + imageFolder + ".zip";
									unzipPath2 = getFilesDir() + ChooseCustomAvatar.SAVE_PATH + "" + imageFolder + "/";
									Log.i("ConversationAvatarDemo", "Called for CustomAvatar");
									if (!downloadArchive(savePath, downloadPath, unzipPath2, true, 15)) {
										Log.i("ConversationAvatarDemo", "Called for CustomAvatar not download");
										return false;
									}
									Log.i("ConversationAvatarDemo", "Called for CustomAvatar successfully downloaded");
								} else {
									showProgress(15);
								}
							} else {
								showProgress(15);
							}
						} else if (gameJson.optString("friend_avatar_type").equalsIgnoreCase("1")) {
							avatarPackage = gameJson.optString("avatar");
							// isInsideFolder stops an avatar name containing "../" from leading
							// the save path out of the lesson folder.
							if (CAUtility.isValidString(avatarPackage) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/", avatarPackage)) {
								unzipPath = getFilesDir() + "/Advance Conversation Game/" + avatarPackage + "/";
								crditFile = new File(unzipPath);
								if (!crditFile.exists() || avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
									savePath = unzipPath + avatarPackage + ".zip";
									downloadPath = ConversationGameAvatar.BASE_PATH_AVATAR + avatarPackage + ".zip";
									unzipPath2 = getFilesDir() + "/Advance Conversation Game/" + avatarPackage + "/";
									Log.i("ConversationAvatarDemo", "Called for Avatars");
									if (!downloadArchive(savePath, downloadPath, unzipPath2, true, 15)) {
										Log.i("ConversationAvatarDemo", "Called for Avatars not download");
										return false;
									}
									Log.i("ConversationAvatarDemo", "Called for Avatars successfully downloaded");
								} else {
									showProgress(15);
								}
							} else {
								showProgress(15);
							}
						} else {
							errorMessage = getString(R.string.app_update_message_1);
							return false;
						}
					} else {
						showProgress(15);
					}
					progressOffset = progressOffset + 15;//65
					// The avatar image set is checked for every avatar and new-video lesson,
					// whatever its friend_avatar_type.
					String imageFolder = ChooseCustomAvatar.IS_TESTING ? "images_test" : "images";
					savePath = getFilesDir() + ChooseCustomAvatar.SAVE_PATH;
					crditFile = new File(savePath + "" + imageFolder);
					if (!crditFile.exists() || avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
						savePath = savePath + "" + imageFolder + ".zip";
						downloadPath = ChooseCustomAvatar.BASE_PATH + "" + imageFolder + ".zip";
						unzipPath = getFilesDir() + ChooseCustomAvatar.SAVE_PATH + "" + imageFolder + "/";
						Log.i("ConversationAvatarDemo", "Called for CustomAvatar");
						if (!downloadArchive(savePath, downloadPath, unzipPath, true, 15)) {
							Log.i("ConversationAvatarDemo", "Called for CustomAvatar not download");
							return false;
						}
						Log.i("ConversationAvatarDemo", "Called for CustomAvatar successfully downloaded");
					} else {
						showProgress(15);
					}
					progressOffset = progressOffset + 15;//80
					// Backgrounds are single png files, so they are saved directly with no unzip
					// path.
					String background = gameJson.optString("background");
					if (CAUtility.isValidString(background) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/images/", background + ".png")) {
						String backgroundImagePath = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
						crditFile = new File(backgroundImagePath);
						if (!crditFile.exists()) {
							String savePathBg = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
							String downloadPathBg = ConversationGameAvatar.BASE_PATH_BACKGROUND + background + ".png";
							Log.i("ConversationAvatarDemo", "Called for background image");
							if (!downloadArchive(savePathBg, downloadPathBg, null, false, 5)) {
								Log.i("ConversationAvatarDemo", "Called for background image not download");
								return false;
							}
							Log.i("ConversationAvatarDemo", "Called for background image successfully download");
						} else {
							showProgress(5);
						}
					} else {
						showProgress(5);
					}
					progressOffset = progressOffset + 5;//85
					background = gameJson.optString("my_background");
					if (CAUtility.isValidString(background) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/images/", background + ".png")) {
						String backgroundImagePath = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
						crditFile = new File(backgroundImagePath);
						if (!crditFile.exists()) {
							String savePathBg = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
							String downloadPathBg = ConversationGameAvatar.BASE_PATH_BACKGROUND + background + ".png";
							Log.i("ConversationAvatarDemo", "Called for background image");
							if (!downloadArchive(savePathBg, downloadPathBg, null, false, 5)) {
								Log.i("ConversationAvatarDemo", "Called for background image not download");
								return false;
							}
							Log.i("ConversationAvatarDemo", "Called for background image successfully download");
						} else {
							showProgress(5);
						}
					} else {
						showProgress(5);
					}
					progressOffset = progressOffset + 5;//90
					// The 10 points left are shared evenly among the queued images. Three images
					// get 10/3 = 3 each, for 9 in total.
					if (imagesToDownload != null && imagesToDownload.size() > 0) {
						int progressWeight = 10 / imagesToDownload.size();
						// With more than 10 images, 10 divided by their count is 0, so each image
						// gets 1 and the sum may pass 100; showProgress caps what is shown.
						if (progressWeight == 0) {
							progressWeight = 1;
						}
						for (int i = 0; i < imagesToDownload.size(); i++) {
							String imageName = imagesToDownload.get(i);
							String imagePath = getFilesDir() + "/Advance Conversation Game/images/" + imageName;
							File imageFile = new File(imagePath);
							String savePathTemp;
							String downloadPathTemp;
							// Existence is checked again here, so a name queued twice, or already
							// fetched earlier in this loop, is not downloaded again.
							if (!imageFile.exists()) {
								//Download if not in memory.
								savePathTemp = imagePath;
								downloadPathTemp = ConversationGameAvatar.BASE_PATH_EXPRESSION + imageName;
								Log.i("ConversationAvatarDemo", "Called for expression + " + imageName);
								if (!downloadArchive(savePathTemp, downloadPathTemp, null, false, progressWeight)) {
									Log.i("ConversationAvatarDemo", "Called for expression not download");
									return false;
								}
								Log.i("ConversationAvatarDemo", "Called for expression successfuly download");
							}
							progressOffset = progressOffset + progressWeight;
						}
					}
					// Storing the version last marks all avatar assets as current for later runs.
					Preferences.put(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", avatarVersion);
					showProgress(100);
				} else if (gameType == 2) {
					int isSRT = gameJson.optInt("isSRT", 0);
					int isMP3 = gameJson.optInt("isMP3", 0);
					int progress1 = 0;
					int progress2 = 0;
					int progress3 = 0;
					int progress4 = 0;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setMax(100);
						}
					});
					progressOffset = 0;
					showProgress(0);
					if (hasAdDetails) {
						if (isMP3 == 1) {
							if (isSRT == 1) {
								// With ads and audio but no subtitles the split is 60 video, 20
								// ads, 20 audio and 0 subtitles.
								progress1 = 50;
								progress2 = 20;
								progress3 = 20;
								progress4 = 10;
							} else {
								progress1 = 60;
								progress2 = 20;
								progress3 = 20;
								progress4 = 0;
							}
						} else {
							if (isSRT == 1) {
								progress1 = 70;
								progress2 = 20;
								progress3 = 0;
								progress4 = 10;
							} else {
								progress1 = 80;
								progress2 = 20;
								progress3 = 0;
								progress4 = 0;
							}
						}
					} else {
						if (isMP3 == 1) {
							if (isSRT == 1) {
								progress1 = 70;
								progress2 = 0;
								progress3 = 20;
								progress4 = 10;
							} else {
								progress1 = 80;
								progress2 = 0;
								progress3 = 20;
								progress4 = 0;
							}
						} else {
							if (isSRT == 1) {
								progress1 = 90;
								progress2 = 0;
								progress3 = 0;
								progress4 = 10;
							} else {
								progress1 = 100;
								progress2 = 0;
								progress3 = 0;
								progress4 = 0;
							}
						}
					}
					String savePathMp3;
					String downloadPathMp3;
					String unzipPath;
					File crditFile;
					// Ad images are fetched only when missing, and a failure here is logged and
					// does not end the run.
					if (hasAdDetails) {
						String adImagePath = getFilesDir() + "/ConversationVideo/AdImages/" + conversationId + "/";
						File adImageFile = new File(adImagePath);
						if (!adImageFile.exists()) {
							// Download if not in memory.
							savePathMp3 = adImagePath + conversationId + ".zip";
							downloadPathMp3 = ConversationVideoGame.BASE_PATH_AD_IMAGE + conversationId + ".zip";
							unzipPath = getFilesDir() + "/ConversationVideo/AdImages/" + conversationId + "/";
							Log.i("WrapperConversation", "Called for ad images");
							// As in the other branches, a failed ad archive download is logged and
							// its folder removed.
							if (!downloadArchive(savePathMp3, downloadPathMp3, unzipPath, true, progress2)) {
								Log.i("WrapperConversation", "Called for ad images not download");
								CAUtility.deleteFileRecursive(getApplicationContext(), adImageFile);
							}
						}
					}
					// For audio, the kept zip file marks the cache. downloadArchive leaves the
					// archive in place after unzipping, so its presence means the audio was
					// fetched before.
					if (isMP3 == 1) {
						// Download MP3 if not in memory.
						savePathMp3 = getFilesDir() + "/ConversationVideo/" + conversationId + "/Mp3/" + conversationId + ".zip";
						File mP3ZipFile = new File(savePathMp3);
						if (!mP3ZipFile.exists()) {
							downloadPathMp3 = ConversationVideoGame.BASE_PATH_VIDEO_MP3 + conversationId + ".zip";
							Log.i("WrapperConversation", "Called for MP3");
							unzipPath = getFilesDir() + "/ConversationVideo/" + conversationId + "/Mp3/";
							if (!downloadArchive(savePathMp3, downloadPathMp3, unzipPath, true, progress3)) {
								Log.i("WrapperConversation", "Called for MP3 not download");
								if (isMP3 == 1) {
									return false;
								}
								showProgress(progress3);
							}
							Log.i("WrapperConversation", "Called for MP3 successfully download and unzip");
						}
						// After the ads and audio steps the offset is their summed shares, for
						// example 20 + 20 = 40.
						progressOffset = progress2 + progress3;
					}
					// Download video if not in memory
					savePathMp3 = getFilesDir() + "/ConversationVideo/" + conversationId + "/Video/" + conversationId + ".zip";
					File videoZipFile = new File(savePathMp3);
					// The video is required, so a failed download ends the run.
					if (!videoZipFile.exists()) {
						downloadPathMp3 = ConversationVideoGame.BASE_PATH_VIDEO_VIDEO + conversationId + ".zip";
						Log.i("WrapperConversation", "Called for Video");
						unzipPath = getFilesDir() + "/ConversationVideo/" + conversationId + "/Video/";
						if (!downloadArchive(savePathMp3, downloadPathMp3, unzipPath, true, progress1)) {
							Log.i("WrapperConversation", "Called for Video not download");
							return false;
						}
						Log.i("WrapperConversation", "Called for Video successfully download and unzip");
					} else {
						showProgress(progress1);
					}
					// The offset now covers video, ads and audio. With ads and audio and no
					// subtitles that is 60 + 20 + 20 = 100.
					progressOffset = progress2 + progress3 + progress1;
					// The .srt file is saved directly without unzipping, and a failed download
					// ends the run.
					if (isSRT == 1) {
						// Download SRT if not in memory.
						String srtName = conversationId + ".srt";
						savePathMp3 = getFilesDir() + "/ConversationVideo/" + conversationId + "/Srt/" + srtName;
						crditFile = new File(savePathMp3);
						if (!crditFile.exists()) {
							downloadPathMp3 = ConversationVideoGame.BASE_PATH_VIDEO_SRT + conversationId + ".srt";
							Log.i("ConversationAvatarDemo", "Called for srt");
							if (!downloadArchive(savePathMp3, downloadPathMp3, null, false, progress4)) {
								Log.i("ConversationAvatarDemo", "Called for srt not download");
								if (isSRT == 1) {
									return false;
								}
								showProgress(progress4);
							}
							Log.i("ConversationAvatarDemo", "Called for background image successfully download");
						} else {
							showProgress(progress4);
						}
					}
					// The remaining avatar, preview-audio and background steps report on top of an
					// offset that may already be 100, so the bar stays capped at 100 while they
					// run.
					int avatarVersion = fetchAvatarVersion();
					if (gameJson.has("friend_avatar_type")) {
						if (gameJson.optString("friend_avatar_type").equalsIgnoreCase("2")) {
							avatarPackage = gameJson.optString("avatar");
							String imageFolder = ChooseCustomAvatar.IS_TESTING ? "images_test" : "images";
							if (CAUtility.isValidString(avatarPackage)) {
								savePathMp3 = getFilesDir() + ChooseCustomAvatar.SAVE_PATH;
								crditFile = new File(savePathMp3);
								if (!crditFile.exists() || avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
									savePathMp3 = savePathMp3 + "" + imageFolder + ".zip";
									downloadPathMp3 = ChooseCustomAvatar.BASE_PATH + "" + imageFolder + ".zip";
									unzipPath = getFilesDir() + ChooseCustomAvatar.SAVE_PATH + "" + imageFolder + "/";
									Log.i("ConversationAvatarDemo", "Called for CustomAvatar");
									if (!downloadArchive(savePathMp3, downloadPathMp3, unzipPath, true, 5)) {
										Log.i("ConversationAvatarDemo", "Called for CustomAvatar not download");
										return false;
									}
									Log.i("ConversationAvatarDemo", "Called for CustomAvatar successfully downloaded");
								} else {
									showProgress(5);
								}
							} else {
								showProgress(5);
							}
						} else if (gameJson.optString("friend_avatar_type").equalsIgnoreCase("1")) {
							avatarPackage = gameJson.optString("avatar");
							if (CAUtility.isValidString(avatarPackage) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/", avatarPackage)) {
								unzipPath = getFilesDir() + "/Advance Conversation Game/" + avatarPackage + "/";
								crditFile = new File(unzipPath);
								if (!crditFile.exists() || avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
									savePathMp3 = unzipPath + avatarPackage + ".zip";
									downloadPathMp3 = ConversationGameAvatar.BASE_PATH_AVATAR + avatarPackage + ".zip";
									unzipPath = getFilesDir() + "/Advance Conversation Game/" + avatarPackage + "/";
									Log.i("ConversationAvatarDemo", "Called for Avatars");
									if (!downloadArchive(savePathMp3, downloadPathMp3, unzipPath, true, 5)) {
										Log.i("ConversationAvatarDemo", "Called for Avatars not download");
										return false;
									}
									Log.i("ConversationAvatarDemo", "Called for Avatars successfully downloaded");
								} else {
									showProgress(5);
								}
							} else {
								showProgress(5);
							}
						} else {
							errorMessage = getString(R.string.app_update_message_1);
							return false;
						}
					} else {
						showProgress(5);
					}
					// Preview lessons fetch the extra audio archive named by the preview id here,
					// with a share of 10.
					if (CAUtility.isValidString(previewId)) {
						final String savePathMyMp3 = getFilesDir() + "/Advance Conversation Game/" + previewId + "/" + previewId + ".zip";
						String downloadPathMyMp3 = ConversationGameAvatar.BASE_PATH_MY_MP3 + previewId + ".zip";
						String unzipPathMyMp3 = getFilesDir() + "/Advance Conversation Game/" + previewId + "/";
						File myMp3File = new File(unzipPathMyMp3);
						if (!myMp3File.exists()) {
							Log.i("WrapperConversation", "Called for MP3");
							if (!downloadArchive(savePathMyMp3, downloadPathMyMp3, unzipPathMyMp3, true, 10)) {
								Log.i("WrapperConversation", "Called for MP3 not download");
								CAUtility.deleteFileRecursive(getApplicationContext(), myMp3File);
								return false;
							}
							Log.i("WrapperConversation", "Called for MP3 successfully download and unzip");
						} else {
							showProgress(10);
						}
					}
					// The avatar details text is fetched again only when the server version is
					// newer than the one stored.
					if (avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
						fetchCustomAvatarDetails();
					}
					String imageFolder = ChooseCustomAvatar.IS_TESTING ? "images_test" : "images";
					String savePathImage = getFilesDir() + ChooseCustomAvatar.SAVE_PATH;
					crditFile = new File(savePathImage + "" + imageFolder);
					if (!crditFile.exists() || avatarVersion > Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", -1)) {
						savePathImage = savePathImage + "" + imageFolder + ".zip";
						String downloadPathImage = ChooseCustomAvatar.BASE_PATH + "" + imageFolder + ".zip";
						String unzipPathImage = getFilesDir() + ChooseCustomAvatar.SAVE_PATH + "" + imageFolder + "/";
						Log.i("ConversationAvatarDemo", "Called for CustomAvatar");
						if (!downloadArchive(savePathImage, downloadPathImage, unzipPathImage, true, 5)) {
							Log.i("ConversationAvatarDemo", "Called for CustomAvatar not download");
							return false;
						}
						Log.i("ConversationAvatarDemo", "Called for CustomAvatar successfully downloaded");
					} else {
						showProgress(5);
					}
					String background = gameJson.optString("background");
					String backgroundImagePath;
					if (CAUtility.isValidString(background) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/images/", background + ".png")) {
						backgroundImagePath = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
						crditFile = new File(backgroundImagePath);
						if (!crditFile.exists()) {
							String savePathBg = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
							String downloadPathBg = ConversationGameAvatar.BASE_PATH_BACKGROUND + background + ".png";
							Log.i("ConversationAvatarDemo", "Called for background image");
							if (!downloadArchive(savePathBg, downloadPathBg, null, false, 5)) {
								Log.i("ConversationAvatarDemo", "Called for background image not download");
								return false;
							}
							Log.i("ConversationAvatarDemo", "Called for background image successfully download");
						} else {
							showProgress(5);
						}
					} else {
						showProgress(5);
					}
					background = gameJson.optString("my_background");
					if (CAUtility.isValidString(background) && isInsideFolder(getFilesDir() + "/Advance Conversation Game/images/", background + ".png")) {
						backgroundImagePath = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
						crditFile = new File(backgroundImagePath);
						if (!crditFile.exists()) {
							String savePathBg = getFilesDir() + "/Advance Conversation Game/images/" + background + ".png";
							String downloadPathBg = ConversationGameAvatar.BASE_PATH_BACKGROUND + background + ".png";
							Log.i("ConversationAvatarDemo", "Called for background image");
							if (!downloadArchive(savePathBg, downloadPathBg, null, false, 5)) {
								Log.i("ConversationAvatarDemo", "Called for background image not download");
								return false;
							}
							Log.i("ConversationAvatarDemo", "Called for background image successfully download");
						} else {
							showProgress(5);
						}
					} else {
						showProgress(5);
					}
					// Setting the offset to 100 puts the bar at full once every video step has
					// finished.
					progressOffset = 100;
					showProgress(100);
				}
			}else{
				return false;
			}

			// The finish event is sent only for lessons fetched from the server in this run.
			if (isNewGameJSONSave) {
				// Send Analytics data for Conversation Activity completed
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ConversationId", String.valueOf(conversationId));
				params.put("ConversationType", conversationType);
				CAAnalyticsUtility.sendEvent("Conversation", "ConversationfFinished", conversationId + ":" + conversationType);
				CAUtility.event(getApplicationContext(), "ConversationDownloadingFinished", params);
			}
			System.out.println("morgann preview1:"+isPreview);
			System.out.println("morgann gameJSON:"+gameJson.toString());
			System.out.println("morgann previewId:"+previewId);
			System.out.println("morgann id:"+conversationId);
			// A record is written only when no cached row is found for the current id, so an
			// existing record is never overwritten. The preview lookup uses conversationId, while
			// the new row takes previewId as its id when one is set.
			if (isPreview) {
				JSONObject saveGame = ConversationPreview.getConversationById(conversationId, language);
				System.out.println("morgann saveGame:" + saveGame);
				if (saveGame == null || saveGame.length() == 0) {
					final ConversationPreview record = new ConversationPreview();
					record.convId = CAUtility.isValidString(previewId) ? Integer.valueOf(previewId) : conversationId;
					record.convData = gameJson.toString();
					// Plain lessons (type 0) are marked as custom conversations; all other types
					// are not.
					record.isCustomConversation = gameType == 0 ? 1 : 0;
					record.isOffline = isOffline ? 1 : 0;
					record.language = language;
					record.org = 0;
					record.showInList = showInList;
					record.shouldRecord = 1;
					ConversationPreview.saveConversation(record);
				}
			}else{
				JSONObject saveGame = Conversation.getConversationById(conversationId, language);
				if (saveGame == null || saveGame.length() == 0) {
					Conversation record = new Conversation();
					record.convId = conversationId;
					record.convData = gameJson.toString();
					record.isCustomConversation = gameType == 0 ? 1 : 0;
					record.isOffline = isOffline ? 1 : 0;
					record.language = language;
					record.org = 0;
					record.showInList = showInList;
					record.shouldRecord = 1;
					Conversation.saveConversation(record);
				}
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean downloadDone) {
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
				}
			}, 500);
			if(CAUtility.isActivityDestroyed(ConversationWrapper.this)) {
				return;
			}
			Log.d("ConversationDownload", "onPstExc "+downloadDone);
			if(downloadDone) {
				progressBar.setProgress(100);
				Intent intent = null;
				Bundle conversationGameBundle = new Bundle();
				// Avatar and new-video lessons go to the avatar game with the avatar package and
				// type, video lessons to the video game, and all others to the plain game.
				if (gameType == 1 || gameType == 3 ) {
					intent = new Intent(ConversationWrapper.this, ConversationGameAvatarNew.class);

					try {
						// "stackIds" is copied only for the avatar game, and only when the launch
						// intent carried it.
						if (getIntent() != null && getIntent().getStringExtra("stackIds") != null){
							intent.putExtra("stackIds",getIntent().getStringExtra("stackIds"));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

					Log.i("ConversationDownload", "avatarPackage = " + avatarPackage);
					conversationGameBundle.putString("avatarPackage", avatarPackage);
					conversationGameBundle.putInt("gameType", gameType);
				} else if (gameType == 2) {
					intent = new Intent(ConversationWrapper.this, ConversationVideoGame.class);
				} else {
					intent = new Intent(ConversationWrapper.this, ConversationGame1.class);
				}
				conversationGameBundle.putBoolean("calledFromPractice", calledFromPractice);
				conversationGameBundle.putBoolean("isPremium", false);
				conversationGameBundle.putInt("isPracticeGame", practiceGame);
				conversationGameBundle.putString("conversation",gameJson.toString());
				conversationGameBundle.putBoolean("isPremium", false);
				conversationGameBundle.putInt("conversationNumber", conversationId);
				conversationGameBundle.putInt("coin",coin);
				conversationGameBundle.putBoolean("isUserProfile",isUserProfile);
				if (calledFromPractice) {
					// calledFromPractice can only be true when the launch extras were present, so
					// getExtras is non-null here.
					conversationGameBundle.putString("imagePath", getIntent().getExtras().getString("imagePath"));
				}
				conversationGameBundle.putBoolean("isOfflineConversation", isOffline);
				if (getIntent().getExtras() != null) {
					// The original extras are copied first and the game bundle second, so for any
					// shared key the values computed here win.
					intent.putExtras(getIntent().getExtras());
				}
				intent.putExtras(conversationGameBundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if (CAUtility.isActivityDestroyed(ConversationWrapper.this)) {
					return;
				}
				// The image is handed on as a shared element under the same transition name. If
				// starting with options throws, the game is started without the animation.
				if (calledFromPractice && Build.VERSION.SDK_INT > 19) {
					ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(ConversationWrapper.this,
							findViewById(R.id.articleImage),
							"image_" + getIntent().getExtras().getInt("transitionPosition"));
					try {
						startActivity(intent, activityOptions.toBundle());
					}catch (Exception e) {
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				}
				else {
					startActivity(intent);
				}
				// The wrapper closes 200 ms later instead of at once, which gives the next screen
				// and its transition time to begin first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (CAUtility.isActivityDestroyed(ConversationWrapper.this)) {
							return;
						}
						finish();
					}
				}, 200);
				
			} else {
				// A server error message means the lesson can't be served to this build, so the
				// button becomes "update app"; with no message a generic network error and a retry
				// button are shown.
				if (CAUtility.isValidString(errorMessage)) {
					headingText.setText(errorMessage);
					tryAgainButton.setText(getString(R.string.setting_update_app));
				} else {
					headingText.setText(getString(R.string.network_error_1));
					tryAgainButton.setText(getString(R.string.try_again));
				}
				tryAgainButton.setVisibility(View.VISIBLE);
				trackTryAgainShown();
			}
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resolves both paths to canonical form, so "." and ".." parts are removed, and checks that
	 * the result stays under baseDir. With base "/files/images" and name "../x.png" the result is
	 * "/files/x.png", so it returns false. The trailing separator keeps a sibling such as
	 * "/files/images2" from matching. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String name) {
		try {
			File base = new File(baseDir);
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(base, name).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public final void trackTryAgainShown() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ConversationId", String.valueOf(conversationId));
			CAAnalyticsUtility.sendEvent("Conversation", "ConversationDownloadTryAgainShown", ""+conversationId);
			CAUtility.event(getApplicationContext(), "ConversationDownloadTryAgainShown", params);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	/**
	 * An earlier task is cancelled before a new one starts. AsyncTask then delivers onCancelled
	 * instead of onPostExecute for the old task, so only the newest run switches screens. Tasks
	 * run on the shared thread pool, not the default serial executor, so this one does not wait
	 * behind other AsyncTasks in the app.
	 */
	public final void startDownloadTask() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		downloadTask = new DownloadTask();
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Records the quit with the number of retries, then closes with the reverse slide animation.
	 */
	@Override
	public void onBackPressed() {
		// Send Analytics data for Conversation Downloading quit
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ConversationId", String.valueOf(conversationId));
			params.put("TryAgainAttempt", String.valueOf(tryAgainAttempt));
			CAAnalyticsUtility.sendEvent("Conversation", "ConversationDownloadingForceQuit", conversationId+":"+tryAgainAttempt);
			CAUtility.event(getApplicationContext(), "ConversationDownloadingForceQuit", params);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
			e.printStackTrace();
		}
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
}
