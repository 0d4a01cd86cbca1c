/*
 * Routes one task, named by a type code and a number in the launching intent's extras, to the
 * screen that plays it, and first makes sure the task's content is on the device. onCreate reads
 * the extras and finishes on task numbers below 1. Forum questions go straight on. For other tasks
 * it checks availability off the UI thread, then calls launchTask or hands the task to
 * TaskBulkDownloader. launchTask builds the next intent for the type, merges the incoming extras
 * into it, starts it and finishes; lessons and trivia games may first be unzipped or downloaded
 * here, with progress shown in this layout. While a lesson unzip is already running, a receiver
 * registered in onResume and removed in onPause waits for its broadcast and then repeats the
 * availability check.
 */
package com.SyleNex.tasks;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.Forum.ForumQuestionDetailsFragmentActivity;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.initial.ProTriaFragment;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.wordmemorygame.WordMeaningActivity;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.lessons.quiz.CAQuiz;
import com.SyleNex.lessons.slides.slide.CASlideLoader;
import com.SyleNex.practice.adjectivegame.AdjectiveGame;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.practice.audios.AudioDetails;
import com.SyleNex.practice.audios.AudioForIdDownloadService;
import com.SyleNex.practice.dubbinggame.DubbingGame;
import com.SyleNex.practice.fastreading.FastReadingGame;
import com.SyleNex.practice.flipgame.FlipGame;
import com.SyleNex.practice.multiplayer.MultiPlayerInitiateActivity;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;
import com.SyleNex.practice.pronunciation.DownloadPronunciationActivity;
import com.SyleNex.practice.pronunciation.PronunciationGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.speaknlearn.ChatBotWrapper;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.practice.speaknlearn.ConversationWrapper;
import com.SyleNex.practice.succinct.SuccinctGame;
import com.SyleNex.practice.swf.FlashVideo;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.practice.videos.DownloadVideoForId;
import com.SyleNex.practice.videos.VideoDetails;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.practice.wordofthedaygame.WordOfTheDayGame;
import com.SyleNex.proMode.CAPlusFeatureList;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All task launcher logic will reside in this class.
 */
public class TaskLauncher extends CAActivity {

	/**
	 * Created in onCreate on the application context before any launch runs. launchTask reads the
	 * video table through it for types 8 and 37, and isTaskAvailable reads flip and succinct game
	 * data through it.
	 */
	public DatabaseInterface database;
	/**
	 * Read from the launching extras in onCreate. The try-again button and the background
	 * availability check reuse these values. A missing organization reads as 0, and 0 selects the
	 * non-organization branches throughout, such as scanning whole tables instead of asking for
	 * one level's data.
	 */
	public int taskType,taskNumber, organization;
	/**
	 * Optional. When CAUtility.isValidString accepts it, it is added to analytics events and
	 * passed on through Integer.valueOf as EXTRA_TASK_ID, so it must then hold a decimal integer.
	 */
	public String taskId;
	/**
	 * When true, task types 1 and 2 open the single-player games even where lesson multiplayer is
	 * enabled.
	 */
	public boolean singlePlayer;
	/**
	 * Non-null only when onCreate found a type 0 task while CALessonUnzipper was still unzipping.
	 * onResume and onPause use it as the flag for registering and unregistering, and it is set
	 * back to null once the wait ends.
	 */
	public UnzipFinishedReceiver receiver;
	/**
	 * Stays 1 unless the extras carry callingFrom. Only the type 20 branch passes it on, under the
	 * lower-case key callingfrom.
	 */
	public int callingFrom = 1;
	/**
	 * Written by getConversationJson from the conversation file's offline key. The conversation
	 * branches read it right after that call, so it reflects the file just loaded.
	 */
	public boolean offline = false;
	/**
	 * Reloaded from the extras on every launchTask call. The daily news branch can switch it on
	 * when the task came neither from practice nor from a bookmark.
	 */
	public boolean callFromBookmark = false;
	/**
	 * Extra keys shared with the screens started here. EXTRA_TASK_NUMBER is written again after
	 * the incoming extras are merged into an outgoing intent, so this launcher's number is the one
	 * that arrives.
	 */
	public static final String EXTRA_TASK_TYPE = "TASK_TYPE";
	public static final String EXTRA_TASK_NUMBER = "TASK_NUMBER";
	public static final String EXTRA_TASK_ID = "TASK_ID";
	public static final String EXTRA_TEST = "EXTRA_TEST";
	/**
	 * Bound in onCreate. downloadLayout, progressBar and progressText show trivia download
	 * progress, percentageText shows lesson unzip progress, and errorLayout with tryAgainView
	 * replaces the download view after a failure.
	 */
	public LinearLayout downloadLayout;
	public ProgressBar progressBar;
	public TextView progressText;
	public TextView percentageText;
	public TextView tryAgainView;
	public RelativeLayout errorLayout;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NewSiteStructure","onCreate TaskLauncher ");
		setContentView(R.layout.activity_task_launcher);
		// Copies the stored TTS status into the sound flag on every launch; the status defaults to
		// on when it was never stored.
		Preferences.put(getApplicationContext(), "IS_TTS_SOUND_ON", Preferences.get(getApplicationContext(), "TTS_STATUS", true));
		downloadLayout = (LinearLayout) findViewById(R.id.download_layout);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		tryAgainView = (TextView) findViewById(R.id.tryAgain);
		percentageText = (TextView) findViewById(R.id.percentage);
		// Retry after a failed or offline trivia download. With a connection it hides the error
		// view, resets the bar to 0, shows the download view and runs launchTask again with the
		// same fields. Without a connection it only shows a toast and the error view stays.
		tryAgainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CAUtility.isConnectedToInternet(getApplicationContext())) {
					errorLayout.setVisibility(View.GONE);
					progressBar.setProgress(0);
					downloadLayout.setVisibility(View.VISIBLE);
					launchTask(taskType, taskNumber);
				} else {
					CAUtility.showToast(getString(R.string.network_error_1));
				}
			}
		});
		Log.d("NewSiteStructure", "taskLauncher oncreate");
		database = new DatabaseInterface(this.getApplicationContext());

		// Any Throwable thrown while reading the extras or choosing the path ends in finish(), so
		// a bad launch closes this screen.
		try {
			Bundle b = getIntent().getExtras();
			// Without extras there is no task to launch, and the activity finishes at the matching
			// else.
			if(b != null) {
				taskId = b.getString("taskId");
				singlePlayer = b.getBoolean("singlePlayer");
				taskType = b.getInt(EXTRA_TASK_TYPE);
				Log.d("NewSiteStructure","yo10 "+taskType);
				taskNumber = b.getInt(EXTRA_TASK_NUMBER);
				Log.d("NewSiteStructure","yo11 "+taskNumber);
				// getInt with a default of 0, so a launch without an organization takes the
				// default-course paths.
				organization = b.getInt("organization", 0);
				Log.d("NewSiteStructure","yo12 "+organization);

				// The containsKey guard keeps the default of 1 when the key is absent, because
				// getInt alone would give 0.
				if (b.containsKey("callingFrom")) {
					callingFrom = b.getInt("callingFrom");
				}
				Log.d("NewSiteStructure","yo1 ");
				// Only the number is checked. A missing EXTRA_TASK_NUMBER reads as 0 and fails
				// here like any value below 1, and the activity finishes.
				if(isTaskNumberValid(taskType, taskNumber)) {
					Log.d("NewSiteStructure","yo2 ");
					// Type 29 needs no local content. The task number serves as the forum question
					// id, and a one-item JSON array carries the title as the question body.
					// Android's JSONObject.put removes the key when given a null value, so without
					// a title the item has no QuestionBody, while QuestionText falls back to
					// "Forum question".
					if(taskType == 29) {
						// Set Forum question arguments.
						Bundle args = new Bundle();
						args.putString("QuestionId", String.valueOf(taskNumber));
						if(b.containsKey("title")) {
							args.putString("QuestionText", b.getString("title"));
						} else {
							args.putString("QuestionText", "Forum question");
						}
						args.putString("creationDate", "");
						args.putString("userName", "");
						JSONArray listJSONObject = new JSONArray();
						try {
							JSONObject item = new JSONObject();
							item.put("QuestionBody", b.getString("title"));
							item.put("QuestionId", String.valueOf(taskNumber));
							item.put("creationDate", "");
							item.put("userName", "");
							listJSONObject.put(item);
							args.putString("listJSONObject", listJSONObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Start Forum question details activity.
						startActivity(new Intent(this, ForumQuestionDetailsFragmentActivity.class).putExtras(args));
						// Finishes and returns so that no availability check runs for a forum
						// question.
						finish();
						return;
					}
					// For type 0 while an unzip is running, this only shows the waiting view and
					// creates the receiver. onResume, which runs after onCreate, registers it. The
					// launch then happens in UnzipFinishedReceiver, or in a later onResume if the
					// unzip already ended.
					if(CALessonUnzipper.isUnzipping() && taskType == 0) {
						Log.d("NSNC","101");
						findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
						receiver = new UnzipFinishedReceiver();
					} else {
						Log.d("NewsNewsFeed","yo4 ");

						// Runs HomeworkUtility.isTaskAvailable on a new thread and posts the
						// outcome back with runOnUiThread, because views, launchTask and
						// startActivity are used from the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(HomeworkUtility.isTaskAvailable(TaskLauncher.this, taskType, taskNumber, organization)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d("NewsNewsFeed","yo5 ");
											// The activity may have been destroyed while the check
											// ran; launching is skipped in that case.
											if(!CAUtility.isActivityDestroyed(TaskLauncher.this)) {
												Log.d("NewsNewsFeed", "yo6 ");
												Log.d("NewsNewsFeed", "LaunchTask is called");
												launchTask(taskType, taskNumber);
											}
										}
									});

								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// An unavailable organization task just closes this
											// screen. Any other unavailable task goes to the bulk
											// downloader to fetch its content first.
											if ( organization != 0) {
												finish();
											} else {
												Log.d("SpB2BHandle","Elsese");

												openBulkDownloader(taskType, taskNumber);
											}
										}
									});
								}
							}
						}).start();
					}
				} else {
					Log.d("NewSiteStructure","yo3 ");
					finish();
				}
			}
			else {
				finish();
			}
		} catch(Throwable e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * Returns true for any task number of 1 or more, whatever the type. For example, 0 or -3 gives
	 * false.
	 */
	public final boolean isTaskNumberValid(int taskType, int taskNumber) {
		return taskNumber > 0;
	}

	/**
	 * Per-type check that a task's content is on the device, using the organization from the
	 * intent rather than the field. Types 8, 37, 9, 10 and 13 look up one level's data only for a
	 * nonzero organization, and advanced courses named interview_prep pass without a lookup. Types
	 * 4 and 6 need only a positive number. Type 0 asks whether the lesson row is downloaded. Every
	 * other type, 36 included, returns true.
	 */
	public boolean isTaskAvailable(int taskType, int taskNumber) {
		Intent intent = getIntent();
		int organization = intent.getIntExtra("organization", 0);
		if (taskType == 1) {
			return new DatabaseInterface(getApplicationContext()).getLocalLessonSangriaData(taskNumber, organization) != null;
		} else if (taskType == 2) {
			return new DatabaseInterface(getApplicationContext()).getLocalLessonTacoObject(taskNumber, organization) != null;
		} else if (taskType == 8 || taskType == 37) {

			if (organization != 0) {
				boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
				String interview_prep =CAAdvancedCourses.getCourseName(organization);

				// interview_prep tasks skip the local data check
				if(isAdvancedCourse){
					if(!isAdvancedCourse || "interview_prep".equalsIgnoreCase(interview_prep)){
						return true;
					}
				}
				// Counts as present only when the lookup gives an object with at least one key;
				// null or an empty object counts as missing.
				JSONObject resultObj = TaskUtility.getVideosDataForLevel(taskNumber, organization, getApplicationContext());
				return resultObj != null && resultObj.length() > 0;
			} else {
				return true;
			}

		}else if (taskType == 9) {

			if (organization != 0) {
				boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
				String interview_prep = CAAdvancedCourses.getCourseName(organization);

				if(isAdvancedCourse){
					if(!isAdvancedCourse || "interview_prep".equalsIgnoreCase(interview_prep)){
						return true;
					}
				}

				JSONObject resultObj = TaskUtility.getAudioDataForLevel(taskNumber, organization, getApplicationContext());
				return resultObj != null && resultObj.length() > 0;
			} else {
				return true;
			}

		} else if (taskType == 10) {
			if (organization != 0) {
				boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
				String interview_prep =CAAdvancedCourses.getCourseName(organization);

				if(isAdvancedCourse){
					if(!isAdvancedCourse || "interview_prep".equalsIgnoreCase(interview_prep)){
						return true;
					}
				}
				// Flip games are read through the database field. Like the video and audio
				// lookups, an empty result means the level is not stored locally.
				JSONObject resultObj = database.getLocalFlipGameObjectByLevel(taskNumber, organization);
				return resultObj != null && resultObj.length() > 0;
			} else {
				return true;
			}

		} else if (taskType == 13) {
			if (organization != 0) {
				boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
				String interview_prep = CAAdvancedCourses.getCourseName(organization);

				if(isAdvancedCourse){
					if(!isAdvancedCourse || "interview_prep".equalsIgnoreCase(interview_prep)){
						return true;
					}
				}

				JSONObject resultObj = database.getLocalSuccinctGameObjectByLevel(taskNumber, organization);
				return resultObj != null && resultObj.length() > 0;
			} else {
				return true;
			}

		} else if (taskType == 4 || taskType == 6) {
			return taskNumber > 0;
		} else if (taskType == 0) {
			// The course id comes from the advanced course for such organizations and from
			// Defaults otherwise, so the same lesson number can match different rows.
			Lesson lesson = null;
			if (CAAdvancedCourses.isAdvanceCourse(organization)) {
				lesson = Lesson.get(taskNumber, CAAdvancedCourses.getCourseId(organization), organization);
			} else {
				lesson = Lesson.get(taskNumber, Defaults.getInstance(this).courseId.intValue(), organization);
			}

			// A missing lesson row also finishes this activity, as a side effect, before false is
			// returned.
			if (null == lesson) {
				finish();
				return false;
			}

			boolean isDownloaded = lesson.isDownloaded();

			return isDownloaded;
		}
		else if (taskType == 36) {
			return true;
		}


		return true;

	}

	/**
	 * Method to initiate CA Analytics event tracking
	 */
	@Override
	public void onAttachedToWindow() {
		// Sends the screen name to analytics before the superclass handles the attach.
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume, including resumes that go on to launch nothing.
		Preferences.put(this, "TASKS_DOWNLOADED_BUT_NOT_OPENED", "");
		try {
			Bundle b = getIntent().getExtras();
			// Acts only when onCreate left a receiver, meaning the launch is waiting for a lesson
			// unzip. Every other resume stops after clearing the preference.
			if(b != null && receiver !=null) {
				int taskType = b.getInt(EXTRA_TASK_TYPE);
				int taskNumber = b.getInt(EXTRA_TASK_NUMBER);

				if(CALessonUnzipper.isUnzipping() && taskType == 0) {
					// Unzipping
					LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LESSONS_UNZIPPED"));
				} else if(HomeworkUtility.isTaskAvailable(this, taskType, taskNumber, organization)) {
					// Task is available.
					receiver = null;
					// The unzip ended between onCreate and this resume. The receiver is dropped so
					// onPause skips unregistering it, and the same rule as in
					// UnzipFinishedReceiver picks between launching and downloading.
					findViewById(R.id.progress_layout).setVisibility(View.GONE);
					launchTask(taskType, taskNumber);
				} else {
					// Task is not downloaded yet.
					// Call the bulk downloader
					receiver = null;
					findViewById(R.id.progress_layout).setVisibility(View.GONE);
					openBulkDownloader(taskType, taskNumber);
				}
			}
		} catch(Throwable e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters only while a launch is still waiting. This pairs with the registration in
		// onResume, and the receiver sets the field to null when it handles the broadcast itself.
		if(receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	/**
	 * Chooses the screen for taskType and fills its extras. At the end it merges the incoming
	 * extras, sets EXTRA_TASK_NUMBER, starts the screen and finishes this activity. Several
	 * branches also start an activity directly inside the branch. Two branches return early and
	 * finish later from background work: type 0 when the lesson must be unzipped, and type 36. The
	 * method requires the launching intent to carry extras, which onCreate checks before any call.
	 */
	public final void launchTask(final int taskType, final int taskNumber) {
		Log.d("RevampTaskClick", "Inside launchTask: "+taskNumber+" ; "+taskType);

		Intent nextActivity = null;
		int organization = getIntent().getIntExtra("organization", 0);
		// Defaults to 1 when absent. It is passed unchanged to the game screens of types 10, 13,
		// 14, 22 and 23.
		int isPracticeGame = getIntent().getIntExtra("isPractice", 1);
		boolean calledFromPractice = getIntent().getBooleanExtra("calledFromPractice", false);
		boolean isFromLink = getIntent().getBooleanExtra("isFromLink", false);
		// Kept as a string. It is "false" unless the extras carry the key.
		String isCalledFromApp = "false";
		if (getIntent().getExtras().containsKey("isCalledFromApp")) {
			isCalledFromApp = getIntent().getStringExtra("isCalledFromApp");
		}
		String taskTitle = "";
		if (getIntent().hasExtra("taskTitle")) {
			taskTitle = getIntent().getStringExtra("taskTitle");
		}
		// Read into the field, not a local, because branches below pass it on and the daily news
		// branch may change it.
		callFromBookmark = getIntent().getBooleanExtra("callFromBookmark", false);

		if (taskType == 0) {
			// A Testout parcel in the extras turns a type 0 task into a quiz on CAQuiz. Without
			// one, the lesson itself is opened and an ActivityOpened event is logged first.
			Testout test = getIntent().getExtras().getParcelable(EXTRA_TEST);
			if (test != null) {
				nextActivity = new Intent(this, CAQuiz.class);
				nextActivity.putExtra(EXTRA_TEST, test);
			} else {
				String activity = CAUtility.getActivityName(taskType) + ":" + taskNumber;
				HashMap<String, String> event1 = new HashMap<String, String>();

				event1.put("taskNumber", "" + taskNumber);
				event1.put("taskType", "" + taskType);
				event1.put("Activity", activity);
				Log.d("ActivityOpened", "Called 2");
				CAUtility.event(getApplicationContext(), "ActivityOpened", event1);

				// Organization lessons go straight to CALesson. For the default course, the lesson
				// row gives the lesson id that locates lesson.json under Downloadable
				// Lessons/<lesson id>.
				if (organization != 0) {
					nextActivity = new Intent(this, CALesson.class);
				} else {

					Log.i("PackageTesting", "taskLauncher 1");
					Lesson lesson = Lesson.get(taskNumber, Defaults.getInstance(getApplicationContext()).courseId.intValue(), organization);
					String mainPath = getFilesDir() + "/Downloadable Lessons/" + lesson.getLessonId() + "/lesson.json";

					File lessonJsonFile = new File(mainPath);
					Log.i("LessonTesting", "lessonPath = " + mainPath);
					Log.i("LessonTesting", "lessonJsonFile exists = " + lessonJsonFile.exists());

					// When CAUtility.isPackageZipExists passes, the lesson opens only if it is
					// marked unzipped and its lesson.json exists. Otherwise unzipLesson runs and
					// this method returns without finishing, and the unzip callback finishes
					// later. When the package check fails, CALesson opens directly.
					if (CAUtility.isPackageZipExists(getApplicationContext(), 1, 25)) {
						Log.i("PackageTesting", "taskLauncher 2");
						if (CAUtility.isAlreadyUnzip(taskNumber) && lessonJsonFile.exists()) {
							nextActivity = new Intent(this, CALesson.class);
							Log.i("PackageTesting", "taskLauncher 3");
						} else {
							Log.i("PackageTesting", "taskLauncher 4");
							unzipLesson(lessonJsonFile);
							return;
						}
					} else {
						Log.i("PackageTesting", "taskLauncher 5");
						nextActivity = new Intent(this, CALesson.class);
					}
				}
			}


		} else if (8 == taskType) {
			// Advanced courses named interview_prep send the whole video JSON as one videoData
			// extra to VideoDetailsNew. Every other video task gets separate fields in the bundle
			// below.
			boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
			String interview_prep =CAAdvancedCourses.getCourseName(organization);

			if(isAdvancedCourse && "interview_prep".equalsIgnoreCase(interview_prep)){
				Defaults defaults = Defaults.getInstance(TaskLauncher.this);
				JSONObject dataObject = CAUtility.getVideo(TaskLauncher.this, organization, defaults.fromLanguage, defaults.toLanguage,
						taskNumber);
				nextActivity = new Intent(this, VideoDetailsNew.class);
				if (null != dataObject) {
					nextActivity.putExtra("videoData", dataObject.toString());
				}

			} else {
				JSONObject dataObject = new JSONObject();
				// Organization tasks ask for the level's data. Otherwise the whole video table is
				// scanned for an id equal to taskNumber, and because the loop never stops early, a
				// later row with the same id replaces an earlier one.
				if (organization != 0) {
					dataObject = TaskUtility.getVideosDataForLevel(taskNumber, organization, getApplicationContext());
				} else {
					try {
						JSONArray jsonArray = database.getVideoDataFromTable(organization);
						for (int a = 0; a < jsonArray.length(); a++) {
							JSONObject obj = jsonArray.getJSONObject(a);
							if (obj.getInt("id") == taskNumber) {
								dataObject = obj;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// For organization 0, an empty object means no local row, so the else branch sends
				// the user to DownloadVideoForId instead.
				if (organization != 0 || dataObject.length() > 0) {
					// Attach data to intent.
					Bundle args = new Bundle();
					Log.d("VideoAnalytics", "TaskLauncher else " + dataObject.optString("shouldTrack"));
					// getString throws for a missing title, coin value, path or source, which
					// skips the puts after it while the fields already put stay in args.
					// Organization data stores coins under coin, and table rows use coins.
					try {
						args.putInt("organization", organization);
						args.putString("KEY", String.valueOf(taskNumber));
						args.putString("title", dataObject.getString("title"));
						args.putString("subTitle", dataObject.optString("content"));
						if (organization != 0) {
							args.putString("coins", dataObject.getString("coin"));
						} else {
							args.putString("coins", dataObject.getString("coins"));
						}
						args.putString("language", dataObject.optString("language"));
						args.putString("path", dataObject.getString("path"));
						args.putString("source", dataObject.getString("source"));
						args.putString("question", dataObject.optString("question"));
						args.putBoolean("calledFromPractice", calledFromPractice);
						args.putBoolean("isFromLink", isFromLink);
						args.putString("isCalledFromApp", isCalledFromApp);
						args.putBoolean("callFromBookmark", callFromBookmark);
						args.putInt("organization", organization);
						args.putString("category", dataObject.optString("category"));
						args.putString("shouldTrack", dataObject.optString("shouldTrack"));
						args.putString("showAds", dataObject.optString("showAds"));
						args.putString("orientation", dataObject.optString("orientation"));
						args.putString("bgColor", dataObject.optString("bgColor"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// isYoutubeLink picks the player: "1" opens VideoDetails, "0" opens
					// VideoDetailsNew, and "2" opens VideoDetailsNew with isWebPlayer. Any other
					// value, an empty one included, leaves nextActivity null, so the method only
					// finishes.
					if ("1".equals(dataObject.optString("isYoutubeLink"))) {
						//showing video in youtube format(old format)
						nextActivity = new Intent(this, VideoDetails.class);
					} else if ("0".equals(dataObject.optString("isYoutubeLink"))) {
						//showing video in server format
						nextActivity = new Intent(this, VideoDetailsNew.class);
					} else if ("2".equals(dataObject.optString("isYoutubeLink"))) {
						//showing video in web player
						args.putBoolean("isWebPlayer", true);
						nextActivity = new Intent(this, VideoDetailsNew.class);
					}
					if (nextActivity != null) {
						nextActivity.putExtras(args);
					}
				} else {
					//download and play new page
					Bundle args;
					// No local data: DownloadVideoForId fetches and plays the video by id.
					// nextActivity stays null, so the shared end of the method only repeats finish
					// and the transition.
					args = new Bundle();
					args.putInt("videoId", taskNumber);
					args.putBoolean("calledFromPractice", calledFromPractice);
					args.putString("taskTitle", taskTitle);
					args.putBoolean("callFromBookmark", callFromBookmark);
					Intent task = new Intent(this, DownloadVideoForId.class);
					task.putExtras(args);
					startActivity(task);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}

		} else if (37 == taskType) {
			// Same lookup and bundle as type 8. The difference is that a nonzero organization
			// always opens VideoDetailsNew, whatever isYoutubeLink holds.
			boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
			String interview_prep =CAAdvancedCourses.getCourseName(organization);

			if(isAdvancedCourse && "interview_prep".equalsIgnoreCase(interview_prep)){
				Defaults defaults = Defaults.getInstance(TaskLauncher.this);
				JSONObject dataObject = CAUtility.getVideo(TaskLauncher.this, organization, defaults.fromLanguage, defaults.toLanguage,
						taskNumber);
				nextActivity = new Intent(this, VideoDetailsNew.class);
				if (null != dataObject) {
					nextActivity.putExtra("videoData", dataObject.toString());
				}

			} else {
				JSONObject dataObject = new JSONObject();
				if (organization != 0) {
					dataObject = TaskUtility.getVideosDataForLevel(taskNumber, organization, getApplicationContext());
				} else {
					try {
						JSONArray jsonArray = database.getVideoDataFromTable(organization);
						for (int a = 0; a < jsonArray.length(); a++) {
							JSONObject obj = jsonArray.getJSONObject(a);
							if (obj.getInt("id") == taskNumber) {
								dataObject = obj;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (organization != 0 || dataObject.length() > 0) {
					// Attach data to intent.
					Bundle args = new Bundle();
					Log.d("VideoAnalytics", "TaskLauncher else " + dataObject.optString("showAds"));
					try {
						args.putString("KEY", String.valueOf(taskNumber));
						args.putString("title", dataObject.getString("title"));
						args.putString("subTitle", dataObject.optString("content"));
						if (organization != 0) {
							args.putString("coins", dataObject.getString("coin"));
						} else {
							args.putString("coins", dataObject.getString("coins"));
						}
						args.putString("language", dataObject.optString("language"));
						args.putString("path", dataObject.getString("path"));
						args.putString("source", dataObject.getString("source"));
						args.putString("question", dataObject.optString("question"));
						args.putBoolean("calledFromPractice", calledFromPractice);
						args.putBoolean("isFromLink", isFromLink);
						args.putString("isCalledFromApp", isCalledFromApp);
						args.putBoolean("callFromBookmark", callFromBookmark);
						args.putInt("organization", organization);
						args.putString("category", dataObject.optString("category"));
						args.putString("shouldTrack", dataObject.optString("shouldTrack"));
						args.putString("showAds", dataObject.optString("showAds"));
						args.putString("orientation", dataObject.optString("orientation"));
						args.putString("bgColor", dataObject.optString("bgColor"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (organization != 0) {
						nextActivity = new Intent(this, VideoDetailsNew.class);
					} else if ("1".equals(dataObject.optString("isYoutubeLink"))) {
						//showing video in youtube format(old format)
						nextActivity = new Intent(this, VideoDetails.class);
					} else if ("0".equals(dataObject.optString("isYoutubeLink"))) {
						//showing video in server format
						nextActivity = new Intent(this, VideoDetailsNew.class);
					} else if ("2".equals(dataObject.optString("isYoutubeLink"))) {
						//showing video in web player
						args.putBoolean("isWebPlayer", true);
						nextActivity = new Intent(this, VideoDetailsNew.class);
					}
					if (nextActivity != null) {
						nextActivity.putExtras(args);
					}
				} else {
					//download and play new page
					Bundle args;
					args = new Bundle();
					args.putInt("videoId", taskNumber);
					args.putBoolean("calledFromPractice", calledFromPractice);
					args.putString("taskTitle", taskTitle);
					args.putBoolean("callFromBookmark", callFromBookmark);
					Intent task = new Intent(this, DownloadVideoForId.class);
					task.putExtras(args);
					startActivity(task);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}

		} else if (9 == taskType) {
			// Audio follows the video pattern with AudioDetails. Every field is read with
			// optString, so a missing key becomes an empty string instead of cutting the bundle
			// short. The organization is passed as a string here.
			Log.d("AudioNewsFeed", "1");
			boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
			String interview_prep =CAAdvancedCourses.getCourseName(organization);

			if(isAdvancedCourse && "interview_prep".equalsIgnoreCase(interview_prep)){
				Defaults defaults = Defaults.getInstance(TaskLauncher.this);
				JSONObject dataObject = CAUtility.getAudio(TaskLauncher.this, organization, defaults.fromLanguage, defaults.toLanguage,
						taskNumber);
				nextActivity = new Intent(this, AudioDetails.class);
				if (null != dataObject) {
					nextActivity.putExtra("audioData", dataObject.toString());
				}
			}else{
				Log.d("AudioNewsFeed", "2");
				JSONObject dataObject = new JSONObject();
				if (organization != 0) {
					dataObject = TaskUtility.getAudioDataForLevel(taskNumber, organization, getApplicationContext());
				} else {
					try {
						// Table rows come from Audios rather than the database field. As with
						// videos, the last row whose id matches wins.
						JSONArray jsonArray = Audios.getAudioDataFromTable();
						Log.d("AudioNewsFeed", "3: " + jsonArray);

						for (int a = 0; a < jsonArray.length(); a++) {
							JSONObject obj = jsonArray.getJSONObject(a);
							if (obj.getInt("id") == taskNumber) {
								dataObject = obj;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.d("AudioNewsFeed", "4: " + dataObject);
				if (organization != 0 || dataObject.length() > 0) {
					// Attach data to intent.
					Bundle args = new Bundle();
					args.putString("KEY", String.valueOf(taskNumber));
					args.putString("title", dataObject.optString("title"));
					args.putString("subTitle", dataObject.optString("content"));
					if (organization != 0) {
						args.putString("coins", dataObject.optString("coin"));
					} else {
						args.putString("coins", dataObject.optString("coins"));
					}
					args.putString("language", dataObject.optString("language"));
					args.putString("path", dataObject.optString("path"));
					args.putString("source", dataObject.optString("source"));
					args.putString("organization", String.valueOf(organization));
					args.putBoolean("calledFromPractice", calledFromPractice);
					args.putBoolean("callFromBookmark", callFromBookmark);
					args.putBoolean("isFromLink", isFromLink);
					args.putString("isCalledFromApp", isCalledFromApp);
					// question is sent only for organization tasks.
					if (organization != 0) {
						args.putString("question", dataObject.optString("question"));
					}
					nextActivity = new Intent(this, AudioDetails.class);
					nextActivity.putExtras(args);
				} else {
					//download and play new page
					Bundle args;
					// Missing audio opens AudioForIdDownloadService through startActivity, with
					// the audio id. nextActivity stays null for the shared end.
					args = new Bundle();
					args.putInt("audioId", taskNumber);
					args.putBoolean("calledFromPractice", calledFromPractice);
					args.putString("taskTitle", taskTitle);
					args.putBoolean("callFromBookmark", callFromBookmark);
					Intent task = new Intent(this, AudioForIdDownloadService.class);
					task.putExtras(args);
					startActivity(task);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}


		} else if (1 == taskType) {
			// The multiplayer screen replaces SangriaGameNative only when multiplayer is enabled,
			// singlePlayer is false and the organization is 0. The analytics Activity value then
			// names the multiplayer game; for example, task 12 gives "Multiplayer-Tea-Game:12".
			String activity = CAUtility.getActivityName(taskType);
			nextActivity = new Intent(this, SangriaGameNative.class);

			if (CAUtility.isLessonMultiplayerEnabled(this)
					&& !this.singlePlayer && organization == 0) {
				nextActivity = new Intent(this, MultiPlayerInitiateActivity.class);
				nextActivity.putExtra("isRandom", true);
				nextActivity.putExtra("gameType", "quizathon");
				nextActivity.putExtra("lessonNumber", taskNumber);
				nextActivity.putExtra("org", organization);
				activity = "Multiplayer-Tea-Game";
			}

			activity += ":" + taskNumber;
			HashMap<String, String> event = new HashMap<String, String>();
			if(CAUtility.isValidString(taskId)) {
				event.put("taskId", taskId);
			}
			event.put("taskNumber", "" + taskNumber);
			event.put("taskType", "" + taskType);
			event.put("Activity", activity);
			Log.d("ActivityOpened", "Called 3");
			CAUtility.event(getApplicationContext(), "ActivityOpened", event);

		} else if (2 == taskType) {

			// Same scheme as type 1, with JumbleBeeNative and the game type spellathon.
			nextActivity = new Intent(this, JumbleBeeNative.class);

			String activity = CAUtility.getActivityName(taskType);
			if (CAUtility.isLessonMultiplayerEnabled(this)
					&& !this.singlePlayer && organization == 0) {
				nextActivity = new Intent(this, MultiPlayerInitiateActivity.class);
				nextActivity.putExtra("isRandom", true);
				nextActivity.putExtra("gameType", "spellathon");
				nextActivity.putExtra("lessonNumber", taskNumber);
				nextActivity.putExtra("org", organization);
				activity = "Multiplayer-Spelling-Game";
			}

			activity += ":" + taskNumber;
			HashMap<String, String> event = new HashMap<String, String>();
			if(CAUtility.isValidString(taskId)) {
				event.put("taskId", taskId);
			}
			event.put("taskNumber", "" + taskNumber);
			event.put("taskType", "" + taskType);
			event.put("Activity", activity);
			Log.d("ActivityOpened", "Called 4");
			CAUtility.event(getApplicationContext(), "ActivityOpened", event);

		} else if (3 == taskType) {

			Log.d("calledFromPractice", "1: " + calledFromPractice);
			// Advanced courses always get the conversation JSON. getConversationJson runs before
			// offline is read on the following line, so isOfflineConversation matches the file
			// that call just loaded.
			if (CAAdvancedCourses.isAdvanceCourse(organization)) {
				nextActivity = new Intent(this, ConversationGame1.class);
				nextActivity.putExtra("conversationNumber", taskNumber);
				nextActivity.putExtra("isPracticeGame", 1);
				nextActivity.putExtra("conversation", getConversationJson(taskNumber));
				nextActivity.putExtra("isOfflineConversation", offline);
			} else {
				Log.d("calledFromPractice", "2");
				// From practice, ConversationWrapper receives stackIds when the intent has them.
				// It is started and this activity is finished inside the branch.
				if(calledFromPractice) {
					Bundle args = new Bundle();
					nextActivity = new Intent(this, ConversationWrapper.class);
					try {
						if (getIntent() != null && getIntent().getStringExtra("stackIds") != null) {
							nextActivity.putExtra("stackIds", getIntent().getStringExtra("stackIds"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					nextActivity.putExtras(args);
					startActivity(nextActivity);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					Log.d("calledFromPractice", "3");
				} else {
					String activity = CAUtility.getActivityName(taskType);
					activity += ":" + taskNumber;
					HashMap<String, String> event = new HashMap<String, String>();
					event.put("taskNumber", "" + taskNumber);
					if(CAUtility.isValidString(taskId)) {
						event.put("taskId", taskId);
					}
					event.put("taskType", "" + taskType);
					event.put("Activity", activity);
					Log.d("ActivityOpened", "Called 5");
					CAUtility.event(getApplicationContext(), "ActivityOpened", event);
					nextActivity = new Intent(this, ConversationGame1.class);
					nextActivity.putExtra("conversationNumber", taskNumber);
					nextActivity.putExtra("isPracticeGame", 1);
					nextActivity.putExtra("callFromBookmark", callFromBookmark);
					if (CAAdvancedCourses.isAdvanceCourse(organization)) {
						nextActivity.putExtra("conversation", getConversationJson(taskNumber));
						nextActivity.putExtra("isOfflineConversation", offline);
					}
				}
			}
		} else if (12 == taskType) {
			// Type 12 always loads the conversation JSON and marks the game as premium. As in type
			// 3, the load comes before offline is read.
			nextActivity = new Intent(this, ConversationGame1.class);
			nextActivity.putExtra("conversation", getConversationJson(taskNumber));
			nextActivity.putExtra("isDeep", true);
			nextActivity.putExtra("isPracticeGame", 1);
			nextActivity.putExtra("conversationNumber", taskNumber);
			nextActivity.putExtra("callFromBookmark", callFromBookmark);
			nextActivity.putExtra("isOfflineConversation", offline);
			nextActivity.putExtra("isPremium", true);
		} else if (36 == taskType) {
			// Download the trivia game if needed, unzip it and open it as a lesson
			runInBackground(new Runnable() {
				@Override
				public void run() {
					// Runs in the background. If the zip is absent and there is no connection, it
					// shows the error view and returns, so the try-again button can run launchTask
					// again. Otherwise it shows the download view and blocks on
					// downloadTriviaGame.
					if (!CAUtility.isTriviaGameZipExists(getApplicationContext(), taskNumber)) {
						if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
							CAUtility.showToast(getString(R.string.network_error_1));
							showErrorLayout();
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								downloadLayout.setVisibility(View.VISIBLE);
							}
						});
						downloadTriviaGame(taskNumber);
						try {
							HashMap<String, String> event = new HashMap<String, String>();
							event.put("id", String.valueOf(taskNumber));
							CAAnalyticsUtility.sendEvent("Games", "TriviaGame_DownloadFinished", "id=" + taskNumber);
							CAUtility.event(TaskLauncher.this, "TriviaGame_DownloadFinished", event);
						} catch(Exception e) {
							if(CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
					}
					// Switches to the preparing view whether or not a download happened.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadLayout.setVisibility(View.GONE);
							findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.loadingText)).setText("Preparing game for you ...");
						}
					});
					// If the zip is still absent after the attempt, the runnable falls through to
					// finish() at its end.
					if (CAUtility.isTriviaGameZipExists(getApplicationContext(), taskNumber)) {
						// Destroyed checks before and after the unzip stop the work once the
						// activity has closed, and no finish call follows.
						if (CAUtility.isActivityDestroyed(TaskLauncher.this)) {
							return;
						}
						boolean isUnzipped = CAUtility.triviaGameUnzip(getApplicationContext(), taskNumber);
						Log.i("TriviaGame", "isUnzipped finished = " + isUnzipped);
						if (CAUtility.isActivityDestroyed(TaskLauncher.this)) {
							return;
						}
						Log.i("TriviaGame", "2. isUnzipped finished = " + isUnzipped);
						// A failed unzip finishes the activity without opening anything.
						if (!isUnzipped) {
							finish();
							return;
						}
						try {
							HashMap<String, String> event = new HashMap<String, String>();
							event.put("id", String.valueOf(taskNumber));
							CAAnalyticsUtility.sendEvent("Games", "TriviaGame_Unzipped", "id=" + taskNumber);
							CAUtility.event(TaskLauncher.this, "TriviaGame_Unzipped", event);
						} catch(Exception e) {
							if(CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
						Log.i("TriviaGame", "3. isUnzipped finished = " + isUnzipped);
						// The unpacked trivia lesson lives under Downloadable
						// Lessons/T<taskNumber>, for example T7 for task 7. It is registered below
						// as a Lesson so that CALesson can open it like a normal lesson.
						String lessonId = "T" + taskNumber;
						String lessonPath = getFilesDir().getAbsolutePath() + "/Downloadable Lessons/" + lessonId;
						String mainPath = lessonPath + "/lesson.json";
						JSONArray slides = new JSONArray();
						Log.i("TriviaGame", "path = " + mainPath + " " + new File(mainPath).exists());
						boolean lessonExists = new File(mainPath).exists();
						int theme = 0;
						int quizCount;
						boolean hasSlides;
						// Builds the slide id list and counts quiz-template slides. The list is
						// "01" and "01.1", then each slide number padded to two digits, then "99".
						// For example, slides 3 and 12 give 01, 01.1, 03, 12, 99. Without
						// lesson.json the list is only 01 and 99, with no slides and no quizzes.
						if (lessonExists) {
							JSONArray slidesData = CASlideLoader.getSlidesData(mainPath);
							slides.put("01");
							slides.put("01.1");
							quizCount = 0;
							for (int a = 0; a < slidesData.length(); a++) {
								JSONObject slide = slidesData.optJSONObject(a);
								int slideNumber = slide.optInt("slide");
								slides.put(String.format(Locale.US, "%02d", slideNumber));
								if (Lesson.isQuizSlide(slide.optString("template"), false)) {
									quizCount++;
								}
							}
							slides.put("99");
							hasSlides = true;
						} else {
							slides.put("01");
							slides.put("99");
							hasSlides = false;
							quizCount = 0;
						}
						String title = "Trivia game";
						String detailsPath = lessonPath + "/lesson_details.json";
						Log.i("TriviaGame", "2 path = " + detailsPath + " " + new File(detailsPath).exists());
						JSONObject details = new JSONObject();
						boolean detailsExist = new File(detailsPath).exists();
						String shouldTrack = "";
						int perQuestionCoins = 1;
						// The details file supplies the title, perQuestionCoins, the theme name
						// (default night) and shouldTrack. optString and optInt without fallbacks
						// give "" and 0 when those keys are absent.
						if (detailsExist) {
							try {
								String data = CAUtility.readFile(detailsPath);
								details = new JSONObject(data);
								title = details.optString("title");
								perQuestionCoins = details.optInt("perQuestionCoins");
								String themeName = details.optString("theme", "night");
								shouldTrack = details.optString("shouldTrack", "");
								// night and unknown themes are 1, yellow is 0, sepia is 2
								if ("night".equalsIgnoreCase(themeName)) {
									theme = 1;
								} else if (!"yellow".equalsIgnoreCase(themeName)) {
									if ("sepia".equalsIgnoreCase(themeName)) {
										theme = 2;
									} else {
										theme = 1;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								theme = 1;
							}
						} else {
							title = "Trivia game";
							theme = 1;
						}
						// The lesson is built with "{}" as its data and the Defaults course id.
						// Lesson.add stores it before CALesson starts, so the lesson screen can
						// find it by number.
						Lesson lesson = new Lesson("{}", taskNumber, lessonId, title,
								Defaults.getInstance(getApplicationContext()).courseId.intValue(),
								hasSlides, slides, quizCount, perQuestionCoins, 0, 1);
						Log.i("TriviaGame", "lesson = " + lesson);
						Lesson.add(lesson, null);
						Log.i("TriviaGame", "2. lesson = " + lesson);
						final String jsonData = details.toString();
						final int lessonTheme = theme;
						final String trackValue = shouldTrack;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// CALesson gets all incoming extras plus task number, type, theme,
								// shouldTrack and the details JSON. finish and the transition run
								// even when the start is skipped because the activity was
								// destroyed.
								Intent lessonActivity = new Intent(TaskLauncher.this, CALesson.class);
								lessonActivity.putExtras(getIntent().getExtras());
								lessonActivity.putExtra(EXTRA_TASK_NUMBER, taskNumber);
								lessonActivity.putExtra(EXTRA_TASK_TYPE, taskType);
								lessonActivity.putExtra("lessonTheme", lessonTheme);
								lessonActivity.putExtra("shouldTrack", trackValue);
								lessonActivity.putExtra("jsonData", jsonData);
								Log.i("TriviaGame", "0 startActivity called");
								if (!CAUtility.isActivityDestroyed(TaskLauncher.this)) {
									Log.i("TriviaGame", "startActivity called");
									Preferences.put(getApplicationContext(), "IS_LESSION_UNZIPPING", true);
									startActivity(lessonActivity);
								}
								finish();
								overridePendingTransition(R.anim.right_in, R.anim.left_out);
							}
						});
						return;
					}
					finish();
				}
			});
			// Returns so that the shared end of the method does not finish the activity while the
			// background work is still running.
			return;
		} else if (20 == taskType) {
			// CAUtility.getArticle builds the bundle. A null bundle leaves nextActivity null, so
			// the method only finishes.
			Defaults defaults = Defaults.getInstance(this);
			Bundle args = CAUtility.getArticle(this, organization, defaults.fromLanguage, defaults.toLanguage,
					taskNumber);
			if (null != args) {
				// Without coins in the bundle, the lesson's per-question coins are used, or "1"
				// when no lesson row matches. The course id is chosen the same way as in
				// isTaskAvailable.
				if (!args.containsKey("coins")) {
					Lesson lesson = null;
					if (CAAdvancedCourses.isAdvanceCourse(organization)) {
						lesson = Lesson.get(taskNumber, CAAdvancedCourses.getCourseId(organization), organization);
					} else {
						lesson = Lesson.get(taskNumber, defaults.courseId.intValue(), organization);
					}

					if (null != lesson) {
						args.putString("coins", lesson.getPerQuestionCoins() + "");
					} else {
						args.putString("coins", 1 + "");
					}
				}


				args.putInt("callingfrom", callingFrom);
				args.putInt("artTaskNumber", taskNumber);
				args.putBoolean("callFromBookmark", callFromBookmark);
				nextActivity = new Intent(this, EBookReading.class);
				nextActivity.putExtras(args);
			}
		}
		else if (taskType == 11) {
			// FlashVideo receives only the merged extras, the task id and the task number from the
			// shared end.
			nextActivity = new Intent(this, FlashVideo.class);

		}else if (taskType == 14) {
			Log.d("PronunBugDownload", "1");

			// For organization 0, the PRONUNCIATION_JSON_DATA preference replaces the local data
			// when it is non-empty. The data object, keyed by the task number as a string, decides
			// between PronunciationGame and DownloadPronunciationActivity. A JSONException,
			// including one for a missing data key, leaves nextActivity null.
			Defaults defaults = Defaults.getInstance(getApplicationContext());
			FetchDataLocally dbLocalFeedObject = new FetchDataLocally();
			String jsonString = dbLocalFeedObject.getLocalPronunciationData(getApplicationContext(), defaults.fromLanguage,
					defaults.toLanguage, organization);
			Log.d("PronunBugDownload", "2: " + jsonString);
			if (organization == 0) {
				Log.d("PronunBugDownload", "3: " + Preferences.get(TaskLauncher.this, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase(""));
				if(!Preferences.get(TaskLauncher.this, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase("")) {
					jsonString = Preferences.get(TaskLauncher.this, "PRONUNCIATION_JSON_DATA", "");
				}

				Log.d("PronunBugDownload", "4 " + jsonString);
			}
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Log.d("PronunBugDownload", "5 " + jsonObject);
				JSONObject mainObject = jsonObject.getJSONObject("data");
				Log.d("PronunBugDownload", "mainObject is  " + mainObject);
				Log.d("PronunBugDownload", "TAskNUM is  "+taskNumber);
				if(mainObject.has(String.valueOf(taskNumber))){
					Log.d("PronunBugDownload", "HAs");
					nextActivity = new Intent(this, PronunciationGame.class);
					nextActivity.putExtra("isDeep", true);
					nextActivity.putExtra("gameNumber", taskNumber);
					nextActivity.putExtra("organization", organization);
					nextActivity.putExtra("language", "english");
					nextActivity.putExtra("callFromBookmark", callFromBookmark);
					nextActivity.putExtra("calledFromPractice", calledFromPractice);
					nextActivity.putExtra("isPracticeGame", isPracticeGame);
				}else{
					Log.d("PronunBugDownload", "NOT HAS");
					Bundle args;
					args = new Bundle();
					args.putInt("pronunciationId", taskNumber);
					args.putInt("organization", organization);
					args.putInt("isPracticeGame", isPracticeGame);
					args.putBoolean("callFromBookmark", callFromBookmark);
					args.putBoolean("calledFromPractice", calledFromPractice);
					Intent task = new Intent(this, DownloadPronunciationActivity.class);
					task.putExtras(args);
					startActivity(task);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					nextActivity = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}else if (taskType == 10) {
			nextActivity = new Intent(this, FlipGame.class);
			nextActivity.putExtra("isDeep", true);
			nextActivity.putExtra("flipGameNumber", taskNumber);
			nextActivity.putExtra("organization", organization);
			nextActivity.putExtra("calledFromPractice", calledFromPractice);
			nextActivity.putExtra("callFromBookmark", callFromBookmark);
			nextActivity.putExtra("language", "english");
			nextActivity.putExtra("isPracticeGame", isPracticeGame);
		} else if (taskType == 13) {
			nextActivity = new Intent(this, SuccinctGame.class);
			nextActivity.putExtra("isDeep", true);
			nextActivity.putExtra("succinctGameNumber", taskNumber);
			nextActivity.putExtra("organization", organization);
			nextActivity.putExtra("callFromBookmark", callFromBookmark);
			nextActivity.putExtra("language", "english");
			nextActivity.putExtra("calledFromPractice", calledFromPractice);
			nextActivity.putExtra("isPracticeGame", isPracticeGame);
		} else if (21 == taskType) {

			nextActivity = new Intent(this, ConversationGame1.class);
			nextActivity.putExtra("conversationNumber", taskNumber);
			nextActivity.putExtra("isPracticeGame", 1);
			// Custom conversations come from CustomConversationDB; the converData key holds the
			// conversation. A JSONException leaves the conversation extra out, but
			// isCustomConversation is still set.
			JSONObject jsonObject = CustomConversationDB.getCustomConversationCompleteDataOfIdFromTable(taskNumber, null);
			try {
				nextActivity.putExtra("conversation", jsonObject.getString("converData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			nextActivity.putExtra("isCustomConversation", true);

		} else if (22 == taskType) {
			// Unzips the bundled asset into Downloadable Lessons on every launch and reads the
			// level array. It then passes the data of the entry whose Level string equals the task
			// number, for example "5" for task 5. With no match no data extra is sent, and an
			// IOException leaves the array empty.
			JSONArray jsonArray = new JSONArray();
			try {
				InputStream is = getAssets().open("fastreading_game_json.zip");
				String lessonPath = getFilesDir() + "/Downloadable Lessons/";
				String mainPath = lessonPath + "fastreading_game_json.json";
				File jsonFile = new File(mainPath);
				FileUnzipper fileUnzipper = new FileUnzipper(is, lessonPath, false);
				fileUnzipper.unzip();
				try {
					String data = CAUtility.readFile(mainPath);
					JSONArray mainJsonArray = new JSONArray(data);
					jsonArray = mainJsonArray;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			nextActivity = new Intent(this, FastReadingGame.class);
			nextActivity.putExtra("isDeep", true);
			nextActivity.putExtra("fastReadingNumber", taskNumber);

			for (int a = 0; a < jsonArray.length(); a++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(a);
					if (jsonObject.getString("Level").equals(taskNumber + "")) {
						nextActivity.putExtra("data", jsonObject.getJSONArray("data").toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			nextActivity.putExtra("organization", organization);
			nextActivity.putExtra("equivalentCoins", 10);
			nextActivity.putExtra("calledFromPractice", calledFromPractice);
			nextActivity.putExtra("callFromBookmark", callFromBookmark);
			nextActivity.putExtra("isPracticeGame", isPracticeGame);

		}
		else if (23 == taskType) {
			nextActivity = new Intent(this, AdjectiveGame.class);
			nextActivity.putExtra("isDeep", true);
			nextActivity.putExtra("adjectiveGameNumber", taskNumber);
			nextActivity.putExtra("organization", organization);
			nextActivity.putExtra("calledFromPractice", calledFromPractice);
			nextActivity.putExtra("callFromBookmark", callFromBookmark);
			nextActivity.putExtra("isPracticeGame", isPracticeGame);
		}else if (taskType == 4) {
			// weekly news article
			Bundle args;
			// The weekly article opens EBookReading directly with organization 0. nextActivity
			// stays null, so only finish and the transition follow.
			args = new Bundle();
			args.putString("articleId", String.valueOf(taskNumber));
			args.putString("language", "english");
			args.putString("title", taskTitle);
			args.putInt("callingfrom", 1);
			args.putString("taskTitle", taskTitle);
			args.putInt("organization", 0);
			args.putBoolean("calledFromPractice", calledFromPractice);
			args.putBoolean("callFromBookmark", callFromBookmark);
			args.putBoolean("isFromLink", isFromLink);
			args.putString("isCalledFromApp", isCalledFromApp);
			Intent intent = new Intent(getApplicationContext(), EBookReading.class);
			intent.putExtras(args);
			startActivity(intent);
		} else if (6 == taskType) {
			// daily news article
			Log.d("NewsNewsFeed", "inside news condition: " + taskTitle);
			nextActivity = new Intent(getApplicationContext(), NewsArticleMeaningNew.class);
			Bundle args;
			args = new Bundle();
			// When neither flag is set, the callFromBookmark field is switched on.
			// NewsArticleMeaningNew then starts inside the branch, with the task number as a
			// string.
			if (calledFromPractice == false && callFromBookmark == false){
				callFromBookmark = true;
			}
			args.putString("TASK_NUMBER", String.valueOf(taskNumber));
			args.putString("taskTitle", taskTitle);
			args.putBoolean("isFromLink", isFromLink);
			args.putString("isCalledFromApp", isCalledFromApp);
			args.putBoolean("calledFromPractice", calledFromPractice);
			args.putBoolean("callFromBookmark", callFromBookmark);
			Intent intent = new Intent(this, NewsArticleMeaningNew.class);
			intent.putExtras(args);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else if (30 == taskType) {
			nextActivity = new Intent(this, WordOfTheDayGame.class);
			// The task number becomes the group id, and isPracticeGame is fixed at 0.
			Bundle args = new Bundle();
			args.putInt("groupid", taskNumber);
			args.putInt("isPracticeGame", 0);
			nextActivity.putExtras(args);
		}else if(taskType == 38){
			// Dubbing starts in non-preview mode with the task number as id and the type under
			// TASK_TYPE.
			nextActivity = new Intent(getApplicationContext(),DubbingGame.class);
			Bundle b = new Bundle();
			b.putInt("id", taskNumber);
			b.putInt("TASK_TYPE", taskType);
			b.putBoolean("isPreview", false);
			nextActivity.putExtras(b);
		}else if(taskType == 40){
			nextActivity = new Intent(getApplicationContext(),WordMeaningActivity.class);
		} else if(41 == taskType){
			nextActivity = new Intent(getApplicationContext(), ProTriaFragment.class);
			nextActivity.putExtra("taskType", taskType);

		} else if (taskType == 43) {
			// id is put first, then all incoming extras are added, so an incoming id replaces the
			// task number.
			Bundle bundle = new Bundle();
			bundle.putInt("id", taskNumber);
			bundle.putAll(getIntent().getExtras());
			nextActivity = new Intent(TaskLauncher.this, ChatBotWrapper.class);
			nextActivity.putExtras(bundle);
			startActivity(nextActivity);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else if(taskType == 44) {
			nextActivity = new Intent(getApplicationContext(), CAPlusFeatureList.class);
		} else if (46 == taskType) {
			try {
				// Types 45 and 46 go through NewDeeplinkUtility with a fixed random-match link and
				// are marked as called from the app.
				nextActivity = new Intent(TaskLauncher.this, NewDeeplinkUtility.class);
				nextActivity.putExtra("isCalledFromApp", "true");
				nextActivity.putExtra("url", "https://learning-app.example/multiplayer/spellathon/randomMatch");
			} catch (ActivityNotFoundException e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
		} else if (45 == taskType) {
			try {
				nextActivity = new Intent(TaskLauncher.this, NewDeeplinkUtility.class);
				nextActivity.putExtra("isCalledFromApp", "true");
				nextActivity.putExtra("url", "https://learning-app.example/multiplayer/quizathon/randomMatch");
			} catch (ActivityNotFoundException e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
		} else if (47 == taskType || 48 == taskType) {
			// Paid tests open with FLAG_ACTIVITY_CLEAR_TOP and the type as TASK_TYPE.
			nextActivity = new Intent(TaskLauncher.this, PaidTestStartActivity.class);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextActivity.putExtra("TASK_TYPE", taskType);
		}


		// Pass the Intent extras to next activity.
		if(null != nextActivity) {
			// The incoming extras are merged after the branch extras, so on equal keys the
			// incoming value wins. The task id and number are written last and take precedence.
			// The start is skipped once the activity is destroyed.
			nextActivity.putExtras(getIntent().getExtras());

			if(CAUtility.isValidString(taskId)) {
				nextActivity.putExtra(EXTRA_TASK_ID, Integer.valueOf(taskId));
			}

			nextActivity.putExtra(EXTRA_TASK_NUMBER, taskNumber);
			if(!CAUtility.isActivityDestroyed(this)) {
				startActivity(nextActivity);
			}
		}

		// Every path that reaches this point finishes the activity with the slide transition,
		// whether or not a screen was started.
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}



	/**
	 * Method to open bulk task downloader
	 */
	public final void openBulkDownloader(int taskType, int taskNumber) {
		// Hands the task to TaskBulkDownloader and finishes. The incoming extras are merged after
		// the explicit type and number, so on shared keys the incoming values stay. In the callers
		// shown, both come from the same extras.
		Intent intent = new Intent(this, TaskBulkDownloader.class);
		intent.putExtra(EXTRA_TASK_TYPE, taskType);
		intent.putExtra(EXTRA_TASK_NUMBER, taskNumber);
		// Pass all extras to bulk downloader
		intent.putExtras(getIntent().getExtras());

		startActivity(intent);
		finish();
	}

	/**
	 * Handles the LESSONS_UNZIPPED local broadcast that onResume registers it for. It clears the
	 * field and unregisters itself first, so onPause does not unregister it again. It then
	 * launches the task, or opens the bulk downloader if the content is still missing.
	 */
	public class UnzipFinishedReceiver extends BroadcastReceiver {

		public UnzipFinishedReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			receiver = null;
			LocalBroadcastManager.getInstance(TaskLauncher.this).unregisterReceiver(this);
			Bundle b = getIntent().getExtras();
			if(b != null) {
				findViewById(R.id.progress_layout).setVisibility(View.GONE);
				int taskType = b.getInt(EXTRA_TASK_TYPE);
				int taskNumber = b.getInt(EXTRA_TASK_NUMBER);
				if(HomeworkUtility.isTaskAvailable(TaskLauncher.this, taskType, taskNumber, organization)) {
					// Task is available.
					launchTask(taskType, taskNumber);
				} else {
					// Task is not downloaded yet.
					// Call the bulk downloader
					openBulkDownloader(taskType, taskNumber);
				}
			} else {
				// Without extras there is nothing to retry, so the activity closes.
				finish();
			}

		}

	}


	/**
	 * Returns one level's conversation as a JSON string, "{}" when nothing matches, or null when
	 * the level cannot be resolved. Advanced courses named interview_prep map the level through
	 * CAUtility.getConversationLevel and search the data array. Other courses look up the level as
	 * a key, such as "3", in the file object. As a side effect it sets offline from the loaded
	 * file.
	 */
	public final String getConversationJson(int selectedLevel) {
		Intent intent = getIntent();
		int org = intent.getIntExtra("organization", 0);
		String interview_prep =CAAdvancedCourses.getCourseName(org);
		JSONObject object = null;

		if (CAAdvancedCourses.isAdvanceCourse(org) && "interview_prep".equalsIgnoreCase(interview_prep)) {
			int level = CAUtility.getConversationLevel(this, org, CAAdvancedCourses.getFromLanguage(org), CAAdvancedCourses.getToLanguage(org),
					selectedLevel);
			if (level == -1) {
				return null;
			} else {
				selectedLevel = level;
			}

		} else {
			// An organization task with level -1 returns null before any file is read.
			if (org != 0 && selectedLevel == -1) {
				return null;
			}

		}
		try {
			JSONObject jsonObject = loadConversationJson();
			// offline resets to false when the file has no offline key, so a value from an earlier
			// load does not carry over.
			if (jsonObject.has("offline")) {
				offline = jsonObject.getBoolean("offline");
			} else {
				offline = false;
			}
			if (CAAdvancedCourses.isAdvanceCourse(org) && "interview_prep".equalsIgnoreCase(interview_prep)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Clamps the level: a level at or beyond the array length becomes the length. For
				// example, 7 with 5 entries becomes 5, which is then matched against each entry's
				// Level string until the first match.
				if (selectedLevel >= jsonArray.length()) {
					selectedLevel = jsonArray.length();
				}

				for (int a = 0; a < jsonArray.length(); a++) {
					if (selectedLevel == Integer.valueOf(jsonArray.getJSONObject(a).getString("Level")).intValue()) {
						object = jsonArray.getJSONObject(a);
						break;
					}
				}
			} else {
				if (jsonObject.has(selectedLevel + "")) {
					object = jsonObject.getJSONObject(selectedLevel + "");
				}
			}

		} catch (Exception e) {
			// Any failure leaves object null, so the result is "{}".
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		if (object != null) {
			return object.toString();
		} else {
			return "{}";
		}
	}


	/**
	 * Loads the conversation JSON of the current course.
	 *
	 * @return the parsed conversation file
	 * @throws Exception
	 */
	public final JSONObject loadConversationJson() throws Exception {


		// Builds <from>_to_<to>_conversation.json in lower case from the advanced course's default
		// languages or from Defaults. For example, French and English give
		// french_to_english_conversation.json under Downloadable Lessons/<org>/. If that file is
		// absent, companyName replaces the source language. An IOException on reading falls back
		// to Downloadable Lessons/conversation.json; a failure there, or a JSON parse error, is
		// thrown to the caller.
		Intent intent = getIntent();
		int org = intent.getIntExtra("organization", 0);
		Defaults defaults = Defaults.getInstance(getApplicationContext());
		String fromLanguage = defaults.fromLanguage;
		String toLanguage = defaults.toLanguage;
		String fileName;

		if (CAAdvancedCourses.isAdvanceCourse(org)) {
			fileName = CAAdvancedCourses.getFromLanguageDefault(org) + "_to_" + CAAdvancedCourses.getToLanguageDefault(org) + "_conversation.json";
		} else {
			fileName = fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + "_conversation.json";
		}

		String companyName = Defaults.getInstance(getApplicationContext()).companyName;
		String companyFileName = companyName.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + "_conversation.json";

		String mainPath = getFilesDir() + "/Downloadable Lessons/" + org + "/" + fileName;
		if (!new File(mainPath).exists()) {
			mainPath = getFilesDir() + "/Downloadable Lessons/" + org + "/" + companyFileName;
		}
		try {
			String data = CAUtility.readFile(this, mainPath);
			JSONObject jsonObject = new JSONObject(data);
			return  jsonObject;
		} catch (IOException e) {
			mainPath = getFilesDir() + "/Downloadable Lessons/" + "conversation.json";
			String data = CAUtility.readFile(this, mainPath);
			JSONObject jsonObject = new JSONObject(data);
			return  jsonObject;
		}

	}

	/**
	 * Shows the progress view with the percentage and unzips on a background thread through
	 * CAUtility.lessonUnzip, which reports to progressListener. It passes the returned start and
	 * end indexes to NewMainActivity.addPackageStatus with isDownload 1. Then, on the UI thread,
	 * it opens CALesson only if lessonFile now exists and finishes either way.
	 */
	public final void unzipLesson(final File lessonFile) {
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		percentageText.setVisibility(View.VISIBLE);
		runInBackground(new Runnable() {
			@Override
			public void run() {
				// If the activity is destroyed before or after the unzip, nothing further happens,
				// including finish.
				if(!CAUtility.isActivityDestroyed(TaskLauncher.this)) {
					int[] indexes = CAUtility.lessonUnzip(getApplicationContext(), taskNumber, progressListener);
					if(!CAUtility.isActivityDestroyed(TaskLauncher.this)) {
						HashMap<String, Integer> eventParams = new HashMap<String, Integer>();
						eventParams.put("isDownload", 1);
						eventParams.put("startIndex", indexes[0]);
						eventParams.put("endIndex", indexes[1]);
						NewMainActivity.addPackageStatus(eventParams);
						runOnUiThread(new Runnable() {
							public void run() {
								if (lessonFile.exists()) {
									Intent nextActivity = new Intent(TaskLauncher.this, CALesson.class);
									nextActivity.putExtras(getIntent().getExtras());
									nextActivity.putExtra(EXTRA_TASK_NUMBER, taskNumber);
									if (!CAUtility.isActivityDestroyed(TaskLauncher.this)) {
										startActivity(nextActivity);
									}
								}

								finish();
								overridePendingTransition(R.anim.right_in, R.anim.left_out);
							}
						});
					}

				}

			}
		});
	}

	/**
	 * Created with the activity and passed by unzipLesson to CAUtility.lessonUnzip. Only
	 * onProgressUpdate changes the UI; setMax and onZipFinished only log.
	 */
	public FileUnzipper.ProgressListener progressListener = new FileUnzipper.ProgressListener() {
		@Override
		public void setMax(int maxcount) {
			Log.i("UnZipTesting", "max = " + maxcount);
		}

		@Override
		public void onProgressUpdate(int progress, int maxcount) {
			try {
				Log.i("UnZipTesting", "onProgressUpdate progress = " + progress + " max = " + maxcount);
				// The zero check avoids dividing by zero. The percentage uses integer division;
				// for example, 37 of 150 entries gives 3700 / 150 = 24%.
				if(maxcount == 0) {
					return;
				}

				final int percentage = (progress * 100) / maxcount;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						percentageText.setText(percentage + "%");
					}
				});

			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onZipFinished() {
			Log.i("UnZipTesting", "onZipFinished called");

		}
	};

	/**
	 * Runs on the caller's thread and blocks until done; in the shown code that is the type 36
	 * background runnable. It logs a start event, then streams T<id>.zip from
	 * TaskBulkDownloader.BASE_PATH plus TriviaGame/ into Downloadable Lessons in 1 KB chunks. On
	 * success it returns. Any exception deletes the partial file, and after the finally block
	 * closes the streams and disconnects, the error view is shown.
	 */
	public final void downloadTriviaGame(int id) {
		try {
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("id", String.valueOf(id));
			CAAnalyticsUtility.sendEvent(
					"Games",
					"TriviaGame_DownloadStarted",
					"id=" + id);
			CAUtility.event(this, "TriviaGame_DownloadStarted", event);

		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		HttpURLConnection urlConnection = null; //connection object
		FileOutputStream fileOutputStream = null;
		InputStream is = null;
		String filename = "T" + id + ".zip";
		//this is URL of the file to be downloaded
		String DOWNLOAD_FILE_URL = TaskBulkDownloader.BASE_PATH + "TriviaGame/" +filename;
		String path = getFilesDir() + "/Downloadable Lessons/" + filename;
		// replaceFirst encodes only the first space as %20.
		DOWNLOAD_FILE_URL = DOWNLOAD_FILE_URL.replaceFirst(" ", "%20");

		File destination = new File(path);
		// Creates the Downloadable Lessons folder if it is missing, before FileOutputStream opens
		// the file inside it.
		destination.getParentFile().mkdirs();
		try {
			URL uri = new URL(DOWNLOAD_FILE_URL);
			urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setRequestMethod("GET");
			fileOutputStream = new FileOutputStream(path);
			is = urlConnection.getInputStream();
			// getContentLength returns -1 when the server sends no length, so progress inside the
			// loop is published only for a positive length.
			int totalSize = urlConnection.getContentLength();
			final int contentLength = totalSize;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setMax(contentLength);
				}
			});
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			int i = 0;
			while ((bufferLength = is.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, bufferLength);
				i = i + bufferLength;
				// The running total i counts bytes written so far, for example 1024 after the
				// first full buffer.
				if (contentLength > 0) {
					publishDownloadProgress(i, contentLength);
				}
			}
			fileOutputStream.close();
			is.close();
			// Publishes the full length once more after the streams close, so the bar reaches its
			// end.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					publishDownloadProgress(contentLength, contentLength);
				}
			});
			return;
		} catch (MalformedURLException mue) {
			if(CAUtility.isDebugModeOn) {
				mue.printStackTrace();
			}
			new File(path).delete();
		} catch (IOException ioe) {
			if(CAUtility.isDebugModeOn) {
				ioe.printStackTrace();
			}
			new File(path).delete();
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
			new File(path).delete();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException closeError) {
				if(CAUtility.isDebugModeOn) {
					closeError.printStackTrace();
				}
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException closeError) {
				if(CAUtility.isDebugModeOn) {
					closeError.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		showErrorLayout();
	}

	/**
	 * Posts to the UI thread, so the download loop can call it from the background. The bar takes
	 * the raw byte count against the max set earlier. The text shows the integer percentage; for
	 * example, 51200 of 204800 bytes gives 25%.
	 */
	public final void publishDownloadProgress(final int current, final int total) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("TriviaGame", "current = " + current + " total = " + total);
				progressBar.setProgress(current);
				int percentage  = (current * 100) / total;
				progressText.setText(percentage + "%");
			}
		});
	}

	/**
	 * Swaps the download view for the error view on the UI thread. The try-again listener set in
	 * onCreate reverses the swap before it retries.
	 */
	public final void showErrorLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				errorLayout.setVisibility(View.VISIBLE);
				downloadLayout.setVisibility(View.GONE);
			}
		});
	}
}
