/*
 * Builds the lesson index list in the background, as a JSONArray of entries that the listener
 * receives on the main thread through onListLoaded. The list comes from one of two sources, chosen
 * by fromDb: loadLessonsFromDb reads level contents, tasks and earnings from the database, and
 * loadLessonsFromJson reads a downloaded lesson-details file. Both sources wait until at least one
 * lesson exists, then turn each lesson into a Level through getLevel and getLevelTasks, apply the
 * search filter, and insert shortcut-test entries after every 25 lessons. Each entry's kind is its
 * level_type: 0 for a lesson, 1 for the "not found" text, 2 for a shortcut and 3 for a snippet.
 * The database source saves the unlocked-lesson list under the UNLOCK_LESSON_LIST preference, and
 * the JSON source reads it back from there. The static question-count helpers turn each task type
 * into the number of questions used for coin totals.
 */
package com.SyleNex.index;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseHandler;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexLoader extends AsyncTask<Object, Void, JSONArray> {
	/**
	 * Holds the application context, so the background task keeps no reference to a shorter-lived
	 * Activity that created it.
	 */
	public Context context = null;
	public OnListLoadListener listener = null; 
	/**
	 * Supplies the current day, completed-task tokens and unlocked lessons that decide each
	 * level's state; both constructors require it to be non-null.
	 */
	public DailyTask dailyTask;
	/**
	 * Zero selects the default catalogue, with prefixed completion tokens, conversation-or-taco
	 * slots and shortcut tests; any other value selects the per-task branch of getLevelTasks.
	 */
	public int orgId = 0;
	/**
	 * Index in the result list of suggestedItem; it is only set by the database source.
	 */
	public int suggestedPosition;
	/**
	 * Set once, to the most recently added entry, the first time an uncompleted task has been seen
	 * and the list is non-empty.
	 */
	public JSONObject suggestedItem;
	/**
	 * Written by getLevelTasks for every task it builds, so it reflects whether the last task
	 * built is still open.
	 */
	public boolean hasUncompletedTask;
	public boolean isAdvancedCourse = false;
	/**
	 * Overwritten in doInBackground from CAAdvancedCourses when isAdvancedCourse is true, so a
	 * value passed for an advanced course is replaced.
	 */
	public int courseId;
	public boolean fromDb =true;
	/**
	 * When it is a valid string, tasks of unrecognised types in getLevelTasks take their
	 * completion from the stored KidsProgress object under this key.
	 */
	public String level;
	/**
	 * Uses the defaults: not an advanced course, courseId 0, and loading from the database.
	 */
	public IndexLoader(Context context, OnListLoadListener listener, DailyTask dailyTask, int orgId) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.dailyTask = dailyTask;
		this.orgId = orgId;
	}

	public IndexLoader(Context context, OnListLoadListener listener, DailyTask dailyTask, int orgId, boolean isAdvancedCourse, int courseId, boolean fromDb ) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.dailyTask = dailyTask;
		this.orgId = orgId;
		this.isAdvancedCourse = isAdvancedCourse;
		this.courseId = courseId;
		this.fromDb = fromDb;
	}

	/**
	 * Looks up the article for the lesson in the current language pair, then asks the database how
	 * many questions of that article are still unread.
	 */
	public static int getArticleQuestionCount(Context context, int orgId , int mLesson) {
		Defaults defaults = Defaults.getInstance(context);
		
		/*
		 * Find the article id based on mLesson
		 * Query the database for the unread question count of this article id
		 */

		String articleID = CAUtility.getArticle(context, orgId, defaults.fromLanguage, defaults.toLanguage, mLesson).getString("articleId");
		
		DatabaseInterface db = new DatabaseInterface(context);
		return db.getUnreadQuestionsCountForArticle(articleID);
	}
		
	/**
	 * Always returns 0, so sampleTraining tasks add no coins to a level's totals.
	 */
	public static int getSWFQuestionCount(Context context, int orgId, int lesson) {
		return 0;
	}

	/**
	 * Returns the length of the audio entry's "question" array, or 3 when there is no audio entry
	 * or the array cannot be read.
	 */
	public static int getAudioQuestionCount(Context context, int orgId, int lesson) {
		Defaults defaults = Defaults.getInstance(context);
		int numberOfQuestions = 3;
		String level = "";
		JSONArray questionArray = null;
		JSONObject audioData = CAUtility.getAudio(context, orgId, defaults.fromLanguage, defaults.toLanguage, lesson);
		// The Level value is read but does not affect the count.
		if (audioData != null) {
			level = audioData.optString("Level");
			try {
				questionArray = audioData.getJSONArray("question");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (questionArray != null) {
			numberOfQuestions = questionArray.length();
		}
		
		return numberOfQuestions;
	}
	
	/**
	 * Same rule as the audio count, applied to the video entry: the number of questions, with 3 as
	 * the fallback.
	 */
	public static int getVideoQuestionCount(Context context, int orgId, int lesson) {
		Defaults defaults = Defaults.getInstance(context);
		int numberOfQuestions = 3;
		String level = "";
		JSONArray questionArray = null;
		JSONObject videoData = CAUtility.getVideo(context, orgId, defaults.fromLanguage, defaults.toLanguage, lesson);
		if (videoData != null) {
			level = videoData.optString("Level");
			try {
				questionArray = videoData.getJSONArray("question");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (questionArray != null) {
			numberOfQuestions = questionArray.length();	
		}
		
		return numberOfQuestions;
	}
	
	/**
	 * Always counts as one question; the coin value per question comes from
	 * CAUtility.getEquivalentCountsForFlipSuccint.
	 */
	public static int getSuccintQuestionCountforLevel(Context context, int orgId, int lesson) {
		return 1;
	}
	
	/**
	 * Counts the Questions array stored under data.<lesson> in the pronunciation JSON and returns
	 * 0 when that path cannot be parsed.
	 */
	public static int getPronunciationQuestionCountforLevel(Context context, int orgId, int lesson) {
		FetchDataLocally fetchDataLocally = new FetchDataLocally();
		String pronunciationData;
		// Starts empty so that a parse failure below still yields a count of 0 and not a null
		// dereference.
		JSONArray pronunciationquestionsArray = new JSONArray();

		pronunciationData = fetchDataLocally.getLocalPronunciationData(context, Defaults.getInstance(context).fromLanguage, Defaults.getInstance(context).toLanguage, orgId);

		// For the default organisation, a non-empty PRONUNCIATION_JSON_DATA preference takes
		// priority over the locally fetched data.
		if(orgId == 0 && !Preferences.get(context, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase("")){
			pronunciationData = Preferences.get(context, "PRONUNCIATION_JSON_DATA", "");
		}

		Log.d("PI", lesson+" data is "+pronunciationData);

		// Lesson keys in the data object are strings, so lesson 7 is read from data."7".
		String lessonNumber = String.valueOf(lesson);

		JSONObject mainObj;
		try {
			mainObj = new JSONObject(pronunciationData);
			pronunciationquestionsArray = mainObj.getJSONObject("data").getJSONObject(lessonNumber).getJSONArray("Questions");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("PI", "mainObj is "+pronunciationquestionsArray.length());
		return pronunciationquestionsArray.length();
	}
	
	/**
	 * Like the succint count, this always counts as one question.
	 */
	public static int getFlipQuestionCountForLevel(Context context, int orgId, int lesson) {
		return 1;
	}
	
	/**
	 * For given conversationJson returns the number of Q received by counting the desired JSON object
	 * @param conversationJson The contents of conversation table for a given lesson
	 * @return The number of questions to be shown to the user, 0 if no questions available
	 */
	public static int getConversationQuestionCount(JSONObject conversationJson) throws JSONException {
		// A missing MyHindiMessages key gives 0, but a key whose value is not an array throws
		// JSONException to the caller.
		int numberOfQuestions = 0;
		if(conversationJson != null) {
			if (conversationJson.has("MyHindiMessages")) {
				numberOfQuestions = conversationJson.getJSONArray("MyHindiMessages").length();
			} else {
				numberOfQuestions = 0;
			}
		}
		return numberOfQuestions;
	}
	
	/**
	 * For given sangriaContent returns the number of Q received by counting the desired JSON object
	 * Method call will never return > 10
	 * @param sangriaContent The contents of sangria table for a given lesson
	 * @return The number of questions to be shown to the user, 0 if no questions available
	 */
	public static int getSangriaQuestionCount(SangriaContent sangriaContent) throws JSONException {
		int numberOfQuestions = 0;
		if(sangriaContent != null) {
			// The content must be JSON holding a SangriaWords array; otherwise JSONException
			// reaches the caller. For example, 14 words give 10 questions because of the cap.
			JSONObject sangriaJson = new JSONObject(sangriaContent.getContent());
			numberOfQuestions = Math.min(sangriaJson.getJSONArray("SangriaWords").length(), 10);
		}
		return numberOfQuestions;
	}
	
	/**
	 * For given tacoContent returns the number of Q received by counting the desired JSON object
	 * Method call will never return > 10
	 * @param tacoContent The contents of taco table for a given lesson
	 * @return The number of questions to be shown to the user, 0 if no questions available
	 */
	public static int getTacoQuestionCount(TacoContent tacoContent) throws JSONException {
		int numberOfQuestions = 0;
		if(tacoContent != null) {			
			JSONObject tacoJson = new JSONObject(tacoContent.getContent());
			// SpellathonWords is a single string of alternating word and answer values separated
			// by '^'.
			String tacoWordPairs = tacoJson.getString("SpellathonWords");
			String[] tacoWordArray = tacoWordPairs.split("\\^");
			String tacoWords = "";
			// Each pair takes two elements, so an odd trailing element is ignored.
			for (int i = 0; i < tacoWordArray.length / 2; i++) {
				// len1 is the trimmed word length and len2 the same length without spaces, so len1
				// - len2 is the number of spaces inside the word.
				int len1 = tacoWordArray[i * 2].trim().length();
				int len2 = tacoWordArray[i * 2].trim().replaceAll("[ ]", "").length();
				// A pair is dropped when the word is over 14 characters, over 10 without spaces,
				// or has more than 10 spaces. For example, "ice cream" gives len1 9 and len2 8 and
				// is kept, while "strawberries" gives len1 12 and is dropped.
				if (len1 > 14 ||
						len2 > 10 || len1 - len2 > 10) {
				} else {
					// The separator goes between pairs only, so the rebuilt string keeps the same
					// word^answer^word^answer layout.
					if (tacoWords.length() != 0) {
						tacoWords += "^";
					}
					tacoWords += tacoWordArray[i * 2] + "^";
					tacoWords += tacoWordArray[i * 2 + 1];
				}
			}
			tacoJson.put("SpellathonWords", tacoWords);
			// Store the filtered word pairs back into the content
			tacoContent.setContent(tacoJson.toString());
			// Halving the element count gives the number of pairs. An empty result splits into one
			// empty element, and 1 / 2 gives 0 questions.
			numberOfQuestions = Math.min(tacoWords.split("\\^").length / 2, 10);
		}
		return numberOfQuestions;
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		// Posts to the main looper so that onListLoadCancelled runs on the UI thread, matching
		// where onListLoaded is delivered.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(listener != null) {
					listener.onListLoadCancelled();
				}
			}
		});
	}
	
	@Override
	public JSONArray doInBackground(Object... params) {
		Log.i("IndexLoader", "doInBackground 1 isAdvancedCourse = "+isAdvancedCourse);
		// A cancelled task returns an empty list straight away; the listener is told through
		// onCancelled, not onPostExecute.
		if(isCancelled()) {
			return new JSONArray();
		}

		if (isAdvancedCourse)
			courseId = CAAdvancedCourses.getCourseId(orgId);
		Log.i("IndexLoader", "doInBackground 2");
		String searchText = "";
		// Only a non-null String in the first parameter becomes the search text. Anything else
		// means no filter, and every lesson is listed.
		if(params != null && params.length > 0 && params[0] != null && params[0] instanceof String) {
			searchText = (String) params[0];
		}
		if(fromDb){
			Log.i("IndexLoader", "from db");
			return loadLessonsFromDb(searchText);
		}else {
			Log.i("IndexLoader", "from json");
			return loadLessonsFromJson(searchText);
		}
	}

	/**
	 * Reads level contents and earnings for the chosen course and organisation and builds one
	 * entry per snippet or lesson, adding coin totals, earned coins and current-day flags.
	 */
	public final JSONArray loadLessonsFromDb(String searchText){
		int lessonCount = 0;

		Log.i("Indexesson", "doInBackground 1 isAdvancedCourse = "+isAdvancedCourse);
		if(isCancelled()) {
			return new JSONArray();
		}
		if (isAdvancedCourse)
			courseId = CAAdvancedCourses.getCourseId(orgId);
		Log.i("Indexesson", "doInBackground 2");
		if(isCancelled()) {
			return new JSONArray();
		}
		// Advanced courses count lessons for their own courseId; all others use the course
		// currently selected in Defaults.
		if(isAdvancedCourse) {
			lessonCount = Lesson.getNumberOfLessons(courseId,orgId);
		} else {
			lessonCount = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId,orgId);
		}

		Log.i("Indexesson", isAdvancedCourse+" lessonCount = "+lessonCount);
		// Polls every two seconds until lessons exist, checking for cancellation before and after
		// each sleep. An interrupt ends the wait and the load carries on with the count it has.
		while ((lessonCount <= 0)) {
			Log.i("Indexesson", "while lessonCount = "+lessonCount);
			if (isCancelled()) {
				return new JSONArray();
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) { break;
			}
			if (isCancelled()) {
				return new JSONArray();
			}
			if(isAdvancedCourse)
				lessonCount = Lesson.getNumberOfLessons(courseId,orgId);
			else
				lessonCount = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId,orgId);

		}

		JSONArray list = new JSONArray();

		int cid;
		if(isAdvancedCourse) {
			cid = courseId;
		} else {
			cid = Defaults.getInstance(context).courseId;
		}

		DatabaseInterface dbi = new DatabaseInterface(context);

		SparseArray<UserEarning[]> earningsMap = null;
		// Task lists are keyed by 1-based lesson number; passing null asks LevelTask for all task
		// rows of this organisation.
		SparseArray<ArrayList<LevelTask>>  taskMap = LevelTask.get(null,orgId);

		// Earnings per level are derived from the same task map, so each level's earning slots
		// line up with its task order.
		earningsMap = dbi.getLevelEarnings(orgId, taskMap);
		ArrayList<DatabaseHandler.LevelContent> levels;
		Log.d("DebugListMS", "Inside db condition ");
		try {
			// A JSON error here has no sensible partial result, so it is rethrown unchecked and
			// ends the background work.
			levels = dbi.getLevelContents(cid, orgId);
			Log.d("DebugListMS", "Inside db contents  "+levels.size());

		} catch (JSONException e) {
			throw (new RuntimeException(e));
		}
		// num counts snippet entries added so far, so i - num is the zero-based lesson index among
		// rows that are not snippets.
		int num = 0;
		int arrayIndex;
		int size = levels.size();
		// The current day comes from the general, advanced-course or organisation-specific
		// counter, depending on the organisation and course type.
		int currentDay = orgId==0?dailyTask.getCurrentDay():(isAdvancedCourse?dailyTask.getCurrentDayForAdvancedLessons(orgId):dailyTask.getCurrentDayForB2B(orgId));

		// Capped so that a day counter past the last lesson still marks the final lesson as
		// current. For example, day 130 with 120 lessons marks lesson 120.
		currentDay = Math.min(currentDay, lessonCount);
		String completedTask;
		if(isAdvancedCourse) {
			String courseMCode = CAAdvancedCourses.getFromLanguage(courseId);
			String courseYCode = CAAdvancedCourses.getToLanguage(courseId);
			// Advanced courses keep completed tasks per language pair, so the course's own from
			// and to languages select the set.
			completedTask = dailyTask.getCompletedTasks(courseMCode, courseYCode).toString();
		} else {
			completedTask = dailyTask.getCompletedTasks().toString();
		}

		// Saved to preferences so that loadLessonsFromJson can use the same unlock state when it
		// has no database.
		JSONArray unlockedLesson = dailyTask.getUnlockedLesson(orgId);
		Preferences.put(context, "UNLOCK_LESSON_LIST", unlockedLesson.toString());
		// Lesson numbers unlocked through in-level tests; used below to mark a shortcut entry as
		// taken.
		JSONArray inLevelUnlockedLesson = CAQuizUtility.getInLevelTestoutUnlockedLessons(context);

		for (int i = 0; i < size; i++) {

			if (isCancelled()) {
				break;
			}
			// For example, with rows [lesson, snippet, lesson] the second lesson gets i 2, num 1
			// and arrayIndex 1, so lesson number 2.
			arrayIndex = i-num;
			// Earnings are looked up by zero-based lesson index, while the task map below uses the
			// 1-based lesson number.
			UserEarning[] levelEarnings = earningsMap.get(arrayIndex);
			DatabaseHandler.LevelContent levelContent = levels.get(i);
			Level level;
			Log.d("DebugListMS", "i is "+i);
			try{
				JSONObject levelData = new JSONObject();
				if(levelContent.snippet!=null){
					Log.d("DebugListMS", i + "; Snippert " +levelContent.snippet.toString());

					levelData.put("level_type",3);
					levelData.put("level_snippet",levelContent.snippet);
					// A snippet filtered out by the search, or a cancelled load, falls through to the lesson handling below
					if ((searchText.isEmpty() || levelContent.snippet.title.toLowerCase(Locale.US).contains(searchText.toLowerCase(Locale.US))) && !isCancelled()) {
						num++;
						Log.d("DebugListMS", "Adding snipper "+num);
						list.put(levelData);
						continue;
					}
				}

				Log.d("DebugListMS", "Afterere ");
				int lessonNum = arrayIndex + 1;
				// get with a default returns a fresh list when the lesson has no tasks. Adding to
				// that list does not store it back in taskMap.
				ArrayList<LevelTask> tasks = taskMap.get(lessonNum, new ArrayList<>());
				if (tasks.size() != 0) {
					// Finds the last task marked isMain and, if there is none, the last task of
					// type lesson; that task is swapped to position 0 so the lesson task fills
					// slot 1. For example, [sangria, lesson(main), taco] becomes [lesson, sangria,
					// taco].
					int lessonTaskIndex = -1;
					int normalTaskIndex = 0;
					for (int j = 0; j < tasks.size(); j++) {
						if (tasks.get(j).isMain) {
							lessonTaskIndex = j;
						}else if(tasks.get(j).type .equals("lesson")){
							normalTaskIndex = j;
						}
					}

					if (lessonTaskIndex > -1) {
						if (lessonTaskIndex > 0) {
							LevelTask tempLevelTask = tasks.get(0);
							tasks.set(0, tasks.get(lessonTaskIndex));
							tasks.set(lessonTaskIndex, tempLevelTask);
						}
					}else {
						if (normalTaskIndex > 0) {
							LevelTask tempLevelTask = tasks.get(0);
							tasks.set(0, tasks.get(normalTaskIndex));
							tasks.set(normalTaskIndex, tempLevelTask);
						}
					}
				} else {
					// A lesson with no task rows still gets one main lesson task, so every lesson
					// shows at least its lesson game.
					LevelTask task = new LevelTask();
					task.lessonNumber = lessonNum;
					task.isMain = true;
					task.type = "lesson";
					task.org = orgId;
					tasks.add(task);
				}
				// Completion and lock state are resolved here; for organisations this also updates
				// hasUncompletedTask before the suggestion check at the end of the iteration.
				level = getLevel(lessonNum, completedTask, unlockedLesson,levelContent.lesson,tasks);
				levelData.put("levelTasks",tasks);
				levelData.put("level_type",0);
				levelData.put("level_lesson",level);

				if(lessonNum == currentDay) {
					levelData.put("isCurrentDay",true);

				} else {
					levelData.put("isCurrentDay",false);
				}

				int earned = 0;
				int task1CoinsTotal = 0;
				int task2CoinsTotal = 0;
				int task3CoinsTotal = 0;

				// Lessons that still need downloading keep all totals at 0 and get -1 for every
				// earned slot below.
				if (level.isNeededToBeDownloaded()) {
					// Nothing needs to be done here
				} else {
					int questionCount = levelContent.lesson.getQuestionCount();
					int perQuestionCoins = levelContent.lesson.getPerQuestionCoins();

					/*
					 * Add up coins available from each task
					 */
					try {
						int count = 0;

						// With an organisation, each task type gives a question count times a
						// coins-per-question value, but only the first three tasks fill the three
						// total slots.
						if (orgId != 0) {
							for(int j = 0; j<tasks.size(); j++) {
								LevelTask levelTask = tasks.get(j);
								int rCount = 0;
								int cCount = perQuestionCoins;

								if (levelTask.type.equals("lesson")) {
									rCount = levelContent.lesson.getQuestionCount();
								} else if (levelTask.type.equals("sangria")) {
									rCount = getSangriaQuestionCount(levelContent.sangria);
								} else if (levelTask.type.equals("jumblebee")) {
									rCount = getTacoQuestionCount(levelContent.taco);
								} else if (levelTask.type.equals("conversation")) {
									rCount = getConversationQuestionCount(levelContent.conversation);
								} else if (levelTask.type.equals("article")) {
									rCount = 3;
								} else if (levelTask.type.equals("audio")) {
									cCount = CAUtility.getEquivalentCountsForAudioVideo();
									rCount = getAudioQuestionCount(context, orgId, levelContent.lesson.getLessonNumber());
								} else if (levelTask.type.equals("video")) {
									cCount = CAUtility.getEquivalentCountsForAudioVideo();
									rCount = getVideoQuestionCount(context, orgId, levelContent.lesson.getLessonNumber());
								} else if (levelTask.type.equals("sampleTraining")) {
									rCount = getSWFQuestionCount(context, orgId, levelContent.lesson.getLessonNumber());
								} else if (levelTask.type.equals("flip")) {
									rCount = getFlipQuestionCountForLevel(context, orgId, levelContent.lesson.getLessonNumber());
									cCount = CAUtility.getEquivalentCountsForFlipSuccint();
								} else if (levelTask.type.equals("succint")) {
									rCount = getSuccintQuestionCountforLevel(context, orgId, levelContent.lesson.getLessonNumber());
									cCount = CAUtility.getEquivalentCountsForFlipSuccint();
								} else if (levelTask.type.equals("pronunciation")) {
									rCount = getPronunciationQuestionCountforLevel(context, orgId, levelContent.lesson.getLessonNumber());
									cCount = CAUtility.getEquivalentCountsForPronunciation(context, levelContent.lesson.getLessonNumber());
								}

								if(j == 0) {
									task1CoinsTotal = rCount * cCount;
								} else if(j == 1) {
									task2CoinsTotal = rCount * cCount;
								} else if(j == 2) {
									task3CoinsTotal = rCount * cCount;
								}
							}
						} else {
							// Without an organisation the slots are fixed: lesson, sangria, and
							// then conversation when conversation content exists, otherwise taco.
							task1CoinsTotal = questionCount * perQuestionCoins;
							task2CoinsTotal = getSangriaQuestionCount(levelContent.sangria) * perQuestionCoins;

							count = levelContent.conversation != null ? getConversationQuestionCount(levelContent.conversation) :
									getTacoQuestionCount(levelContent.taco);
							task3CoinsTotal = count * perQuestionCoins;
						}
					} catch (Throwable e) {
						// Any failure, including a JSONException from a counting helper, keeps
						// whatever totals were set before it and still lists the lesson.
						if(CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace("IndexPage", e);
						}
					}
				}

				// Each earned slot is capped at its task total before being added to coinsEarned,
				// while taskNCoinsEarned keeps the raw amount. For example, 120 earned against a
				// total of 100 adds 100, and task1CoinsEarned is 120. A value of -1 means no
				// earning record.
				if(levelEarnings != null && !level.isNeededToBeDownloaded()) {
					UserEarning earning1 = levelEarnings[0];
					// Earnings arrays may be shorter than three, so missing slots are treated as
					// having no record.
					UserEarning earning2 = levelEarnings.length > 1 ? levelEarnings[1] : null;
					UserEarning earning3 = levelEarnings.length > 2 ? levelEarnings[2] : null;
					if(earning1 != null) {
						earned += earning1.getCoinCount() > task1CoinsTotal ? task1CoinsTotal : earning1.getCoinCount();
						levelData.put("task1CoinsEarned", earning1.getCoinCount());
					} else {
						levelData.put("task1CoinsEarned", -1);
					}
					if(earning2 != null) {
						earned += earning2.getCoinCount() > task2CoinsTotal ? task2CoinsTotal : earning2.getCoinCount();
						levelData.put("task2CoinsEarned", earning2.getCoinCount());
					} else {
						levelData.put("task2CoinsEarned", -1);
					}
					if(earning3 != null) {
						earned += earning3.getCoinCount() > task3CoinsTotal ? task3CoinsTotal : earning3.getCoinCount();
						levelData.put("task3CoinsEarned", earning3.getCoinCount());
					} else {
						levelData.put("task3CoinsEarned", -1);
					}
				} else {
					levelData.put("task1CoinsEarned", -1);
					levelData.put("task2CoinsEarned", -1);
					levelData.put("task3CoinsEarned", -1);
				}

				levelData.put("coinsEarned", earned);
				levelData.put("task1CoinsTotal", task1CoinsTotal);
				levelData.put("task2CoinsTotal", task2CoinsTotal);
				levelData.put("task3CoinsTotal", task3CoinsTotal);
				levelData.put("coinsTotal", task1CoinsTotal + task2CoinsTotal + task3CoinsTotal);

				// The search is a case-insensitive substring match on the level name, using
				// Locale.US so the result does not depend on the device locale.
				if (searchText.isEmpty() || level.getLevelName().toLowerCase(Locale.US).contains(searchText.toLowerCase(Locale.US))) {
					if (!isCancelled()) {
						Log.d("DEbugSSF", "puting lesson ");
						list.put(levelData);
					}
				}
			} catch (JSONException e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
			// After every 25th lesson, except the last one, a shortcut-test entry is added, but
			// only for the default organisation with no search. For example, 60 lessons give
			// shortcuts after lessons 25 and 50.
			if ((i-num + 1) % 25 == 0 &&	(i-num) < (lessonCount - 1) &&
					searchText.isEmpty() && !isCancelled() && orgId == 0) {
				try {
					JSONObject levelData = new JSONObject();
					levelData.put("level_type", 2);
					boolean taken = false;
					for (int j = 0; j < inLevelUnlockedLesson.length(); j++) {
						// The shortcut counts as taken when the lesson that follows it, here
						// lesson number i - num + 2, was unlocked through an in-level test. For
						// example, the shortcut after lesson 25 checks for 26.
						if ((i-num + 2) == inLevelUnlockedLesson.getInt(j)) {
							taken = true;
							break;
						}
					}

					levelData.put("shortcut_taken", taken);
					Log.d("DEbugSSF", "putting shortcu ");
					list.put(levelData);
				} catch (JSONException e) {
					if(CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
			}


			// Only the first qualifying iteration sets the suggestion; later iterations leave it
			// unchanged.
			if (suggestedItem == null && hasUncompletedTask && list.length() > 0) {
				suggestedPosition = list.length() - 1;
				suggestedItem = list.optJSONObject(suggestedPosition);
			}
		}
		if (isCancelled()) {
			// onCancelled notifies the listener once the task finishes.
		}  else if (!searchText.isEmpty() && list.length() == 0) {
			// A search that matched nothing returns a single text entry instead of an empty list,
			// so the screen can show the not-found message.
			try {
				JSONObject levelData = new JSONObject();
				levelData.put("level_type", 1);
				levelData.put("level_text", context.getString(R.string.index_search_not_found));
				list.put(levelData);
			} catch (JSONException e1) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e1);
				}
			}
		}
		return list;
	}

	/**
	 * Builds lesson entries from the downloaded lesson-details file when the database is not used.
	 * Coins are always zero and earned slots are always -1, and unlock state comes from
	 * preferences.
	 */
	public final JSONArray loadLessonsFromJson(String searchText){
		try {
			Log.i("IndexLoader", "getDataFromJson");
			Defaults defaults = Defaults.getInstance(context);
			// The file name is built from the lower-cased language pair, for example
			// "english_to_hindi_lesson_details.json".
			String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) +  "_lesson_details.json";
			String finalPath = context.getFilesDir() + "/Downloadable Lessons/" + fileName;

			// With no file there is nothing to wait for, so an empty list is returned at once
			// instead of polling.
			if (!new File(finalPath).exists()) {
				return new JSONArray();
			}
			JSONArray dataObj = new JSONArray();
			// The file can be a top-level array or an object with a "data" array, so array parsing
			// is tried first and the object form is the fallback.
			try {
				dataObj = new JSONArray(CAUtility.readFile(context, finalPath));
			}
			catch (Exception e){
				e.printStackTrace();
				try {
					JSONObject jsonObjectData = new JSONObject(CAUtility.readFile(context, finalPath));
					Log.i("IndexLoader", "getDataFromJson dataObj = "+jsonObjectData);
					dataObj = jsonObjectData.optJSONArray("data");
					Log.i("IndexLoader", "getDataFromJson data = "+dataObj);
					if(dataObj == null) {
						return new JSONArray();
					}
				}catch (Exception e1){
					e1.printStackTrace();
				}
			}
			// When both parses fail, dataObj stays an empty array, and the zero count leads into
			// the polling loop below.
			int lessonCount = dataObj.length();
			Log.i("IndexLoader", "getDataFromJson lessonCount = "+lessonCount);

			// Re-reads the file every two seconds until it holds lessons. Here a failed fallback
			// parse is not caught locally, so it reaches the outer catch and yields an empty list.
			while ((lessonCount <= 0)) {

				if (isCancelled()) {
					return new JSONArray();
				}
				Log.i("IndexLoader", "getDataFromJson while lessonCount = "+lessonCount);

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) { break;
				}
				if (isCancelled()) {
					return new JSONArray();
				}
				try {
					dataObj = new JSONArray(CAUtility.readFile(context, finalPath));
				}
				catch (Exception e){
					e.printStackTrace();
					JSONObject jsonObjectData = new JSONObject(CAUtility.readFile(context, finalPath));
					dataObj = jsonObjectData.optJSONArray("data");
					if(dataObj == null) {
						return new JSONArray();
					}
				}
				lessonCount = dataObj.length();
			}

			JSONArray list = new JSONArray();



			SparseArray<ArrayList<LevelTask>> tasks = new SparseArray<>();
			Log.i("IndexLoader", "getDataFromJson tasks started");

			for (int i = 0; i < dataObj.length(); i++) {
				if (isCancelled()) {
					return list;
				}
				Log.i("IndexLoader", "getDataFromJson tasks starting i = "+i);
				JSONObject jsonObject = dataObj.optJSONObject(i);
				if (jsonObject != null){
					// One LevelTask is built per lesson. Each entry in its tasks array overwrites
					// the type and task id, so the values of the last entry remain, while isMain
					// is set by any entry that has that key.
					LevelTask task = new LevelTask();
					task.lessonNumber = i+1;
					JSONArray taskArray = jsonObject.optJSONArray("tasks");
					if(taskArray!=null){
						for(int j = 0;j<taskArray.length();j++) {
							JSONObject taskObject = taskArray.optJSONObject(j);
							if (taskObject.has("isMain")) {
								try {
									task.isMain = taskObject.getBoolean("isMain");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The task code is mapped through LevelTask.getTaskType and stored as
							// a string, the same type field that getLevelTasks compares.
							task.type = String.valueOf(LevelTask.getTaskType(taskObject.optString("task")));
							task.taskId = taskObject.optString("task_id");
						}
					}
					task.org = 0;
					ArrayList<LevelTask> tasksList = tasks.get(task.lessonNumber,new ArrayList<LevelTask>());
					tasksList.add(task);
					tasks.put(task.lessonNumber,tasksList);
				}
			}

			Log.i("IndexLoader","getDataFromJson tasks completed tasks size = "+tasks.size());
			// The current day is capped to the lesson count, as in the database source.
			int currentDay = Math.min(dailyTask.getCurrentDay(), lessonCount);
			String completedTask = dailyTask.getCompletedTasks().toString();
			JSONArray unlockedLesson = new JSONArray();
			String lockListString = Preferences.get(context, "UNLOCK_LESSON_LIST", "");
			// When IS_UNLOCK_LESSONS is set, every lesson in the file is unlocked; otherwise the
			// first 25 are.
			int unlockNormalLesson =  Preferences.get(context, "IS_UNLOCK_LESSONS", false)?dataObj.length():25;

			// With no saved list from an earlier database load, lessons 1 to unlockNormalLesson
			// are unlocked; otherwise the saved list is used.
			if("".equalsIgnoreCase(lockListString)){
				for(int index = 0; index< unlockNormalLesson; index++) {
					if (isCancelled()) {
						return list;
					}
					try {
						unlockedLesson.put(index+1);
					} catch (Exception e) {
						if(CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}
					}
				}
			}else {
				try {
					unlockedLesson = new JSONArray(lockListString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The flag adds lessons 1 to N to whatever list was loaded, so numbers can repeat;
			// getLevel only tests membership, so repeats do not matter.
			if(Preferences.get(context, "IS_UNLOCK_LESSONS", false)) {
				if (isCancelled()) {
					return list;
				}
				for (int index = 0; index < unlockNormalLesson; index++) {
					unlockedLesson.put(index+1);
				}
			}


			Log.i("IndexLoader","for loop getDataFromJson lessoncount = "+lessonCount);

			for (int i = 0; i < lessonCount; i++){
				// Missing extra_params become an empty object, so the Lesson always receives valid
				// JSON text.
				JSONObject extra_params = dataObj.optJSONObject(i).optJSONObject("extra_params");
				if(extra_params == null )
					extra_params = new JSONObject();
				if(isCancelled()) {
					break;
				}

				String id = "L301", title = "Lesson";
				JSONObject lesson = dataObj.optJSONObject(i);
				if(lesson != null) {
					id = lesson.optString("id");
					title = lesson.optString("name");
				}
				Log.i("IndexLoader","for loop getDataFromJson id = "+id+" title = "+title);

				try {
					String lessonFilePath = context.getFilesDir().getAbsolutePath() + "/Downloadable Lessons/"
							+ (orgId != 0 ? orgId + "/" : "") + id + "/lesson.json";
					// The flag argument is true for the first 25 lessons (i from 0 to 24); the
					// tags start empty and the two counts are 0.
					Lesson lessonObj = new Lesson(extra_params.toString(), i + 1, id, title,
							Defaults.getInstance(context).courseId,
							i + 0 <= 24, new JSONArray(),
							0, 0, orgId);

							int num = i + 0;
					ArrayList<LevelTask> taskList = tasks.get(num + 1,new ArrayList<LevelTask>());
					// getLevel runs before the default lesson task is added below, so it sees the
					// task list exactly as it was parsed from the file.
					Level level = getLevel(num + 1, completedTask, unlockedLesson, lessonObj,taskList);

					// The same default-task and move-to-front rules as in the database source keep
					// the lesson task in slot 1.
					if (taskList.size() == 0) {
						LevelTask task = new LevelTask();
						task.lessonNumber = num + 1;
						task.isMain = true;
						task.type = "lesson";
						task.org = orgId;
						taskList.add(task);
					} else{
						int lessonTaskIndex = -1;
						int normalTaskIndex = 0;
						for (int j = 0; j < taskList.size(); j++) {
							if(taskList.get(j).isMain){
								lessonTaskIndex = j;
							}else if(taskList.get(j)!=null &&  taskList.get(j).type!=null && "lesson".equals(taskList.get(j).type) ){
								normalTaskIndex = j;
							}
						}

						if (lessonTaskIndex > -1) {
							if (lessonTaskIndex > 0) {
								LevelTask tempLevelTask = taskList.get(0);
								taskList.set(0, taskList.get(lessonTaskIndex));
								taskList.set(lessonTaskIndex, tempLevelTask);
							}
						}else {

							if (normalTaskIndex > 0) {
								LevelTask tempLevelTask = taskList.get(0);
								taskList.set(0, taskList.get(normalTaskIndex));
								taskList.set(normalTaskIndex, tempLevelTask);
							}
						}

					}

					JSONObject jsonObj = new JSONObject();
					jsonObj.put("levelTasks",taskList);
					jsonObj.put("level_type",0);
					jsonObj.put("level_lesson",level);

					if (num + 1 == currentDay) {
						jsonObj.put("isCurrentDay", true);

					} else {
						jsonObj.put("isCurrentDay", false);
					}
					// No earnings are read in this mode, so every slot uses the no-record value
					// and every total is zero.
					jsonObj.put("task1CoinsEarned", -1);
					jsonObj.put("task2CoinsEarned", -1);
					jsonObj.put("task3CoinsEarned", -1);
					jsonObj.put("coinsEarned", 0);
					jsonObj.put("task1CoinsTotal", 0);
					jsonObj.put("task2CoinsTotal", 0);
					jsonObj.put("task3CoinsTotal", 0);
					jsonObj.put("coinsTotal", 0);


					if(searchText.isEmpty() || level.getLevelName().toLowerCase(Locale.US).contains(searchText.toLowerCase(Locale.US))) {
						if (!isCancelled()) {
							list.put(jsonObj);
						}
					}

				} catch (JSONException e) {
					if(CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
				// Push shortcut test for every 25 levels
				if ((i + 1) % 25 == 0 && i < (lessonCount - 1) && searchText.isEmpty() && !isCancelled() && orgId == 0) {
					try {
						JSONObject levelData = new JSONObject();
						levelData.put("level_type", 2);
						levelData.put("shortcut_taken", false);
						list.put(levelData);
					} catch (JSONException e1) {
						if(CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e1);
						}
					}
				}
			}

			Log.i("IndexLoader","for loop getDataFromJson list size = "+list.length());
			if (isCancelled()) {
				// onCancelled notifies the listener once the task finishes.
			} else if (!searchText.isEmpty() && list.length() == 0) {
				try {
					JSONObject levelData = new JSONObject();
					levelData.put("level_type", 1);
					levelData.put("level_text", context.getString(R.string.index_search_not_found));
					list.put(levelData);
				} catch (JSONException e1) {
					if(CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e1);
					}
				}
			}
			return list;
		} catch (Exception e){
		// Any unexpected failure while reading or building the list ends in an empty result
		// instead of an exception from the task.
		if(CAUtility.isDebugModeOn) {
			e.printStackTrace();
		}
	}
		return new JSONArray();
	}

	@Override
	public void onPostExecute(JSONArray result) {
		// The result reaches the listener only when one is set; with debug mode on, every entry is
		// logged first.
		if(listener != null) {
			if(CAUtility.isDebugModeOn) {
				if(result != null) {
					try {
						for(int i=0; i<result.length(); i++) {
							Log.d("DEbugSSF", "result: " + i + "; " + result.get(i));
						}
					} catch (Throwable t) {
						CAUtility.printStackTrace("AdvancedLessons", t);
					}
				}
			}
			Log.i("IndexLoader", "list loaded");
			listener.onListLoaded(result);
		}
	}
	
	/**
	 * Callbacks run on the main thread: onListLoaded after a finished load and onListLoadCancelled
	 * after cancellation.
	 */
	public interface OnListLoadListener {
		public void onListLoadCancelled();
		public void onListLoaded(JSONArray result);
	}

	/**
	 * Builds the level's task states first, then locks the level unless its number appears in
	 * unlockedLesson. A missing lesson gives an empty title and marks the level as needing
	 * download.
	 */
	public Level getLevel(int levelNumber,String completedTask, JSONArray unlockedLesson,Lesson lesson,ArrayList<LevelTask> tasks){
		Task[] levelTasks = getLevelTasks(levelNumber,completedTask,tasks,lesson);
		boolean locked = true;
		// Entries that are not integers are skipped, so a malformed list leaves the level locked.
		for (int i = 0; i < unlockedLesson.length(); i++) {
			try {
				if (levelNumber == unlockedLesson.getInt(i)) {
					locked = false;
					break;
				}
			} catch (JSONException e) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
		String title = lesson!=null? lesson.getLessonTitle():"";
		boolean needToBeDownloaded = true;
		if(lesson!=null && lesson.isDownloaded()){
			needToBeDownloaded = false;
		}
		Level level = new Level(levelNumber, title, levelTasks, locked,needToBeDownloaded );
		if (lesson != null) {
			level.extraParams = lesson.getExtraParams();
		}
		return level;
	}

	/**
	 * With an organisation, one Task is built per LevelTask in list order; without one, exactly
	 * three Tasks are built from tokens in completedTask.
	 */
	public Task[] getLevelTasks(int levelNumber,String completedTask,ArrayList<LevelTask> tasks,Lesson lesson){
		Task[] levelTasks;
		 if(orgId!=0){
			levelTasks = new Task[tasks.size()];
			// A valid task id replaces the level number for this task and all following tasks
			for(int index = 0;index< levelTasks.length;index++) {
				LevelTask task = tasks.get(index);
				// Trims the stored type in place, so the callers' task lists also hold trimmed
				// types.
				task.type = task.type.trim();
				if (task.type.equals("lesson")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 0, orgId);
					levelTasks[index] = new Task(0, R.string.lesson_game_title, R.drawable.lessons_whie_2x, isCompleted);
				} else if (task.type.equals("sangria")) {
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 1, orgId);
					levelTasks[index] = new Task(1, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);
				} else if (task.type.equals("jumblebee")) {
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 2, orgId);
					levelTasks[index] = new Task(2, R.string.taco_game_title, R.drawable.sangria_whie_2x, isCompleted);
				} else if (task.type.equals("conversation")) {
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 3, orgId);
					levelTasks[index] = new Task(3, R.string.conversation_title_text_new, R.drawable.sangria_whie_2x, isCompleted);

				} else if (task.type.equals("video")) {
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 8, orgId);
					levelTasks[index] = new Task(8, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);

				} else if (task.type.equals("videohtml")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 37, orgId);
					levelTasks[index] = new Task(37, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);

				} else if (task.type.equals("audio")) {
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 9, orgId);
					levelTasks[index] = new Task(9, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);

				} else if (task.type.equals("article")) {
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 20, orgId);
					levelTasks[index] = new Task(20, R.string.article_before_read_text, R.drawable.ic_chrome_reader_mode_white_24dp, isCompleted);

				} else if (task.type.equals("sampleTraining")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 11, orgId);
					levelTasks[index] = new Task(11, R.string.article_before_read_text, R.drawable.ic_chrome_reader_mode_white_24dp, isCompleted);
				} else if (task.type.equals("flip")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 10, orgId);
					levelTasks[index] = new Task(10, R.string.article_before_read_text, R.drawable.ic_chrome_reader_mode_white_24dp, isCompleted);
				} else if (task.type.equals("succint")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 13, orgId);
					levelTasks[index] = new Task(13, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);
				} else if (task.type.equals("pronunciation")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 14, orgId);
					levelTasks[index] = new Task(14, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);
				} else if (task.type.equals("dubbinggame")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 38, orgId);
					levelTasks[index] = new Task(38, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isCompleted);
				}else if(task.type.equals("course_test")){
					try {
						if(CAUtility.isValidString(task.taskId)){
							levelNumber = Integer.valueOf(task.taskId);
						}
					}catch (Exception e){
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 39, orgId);
					levelTasks[index] = new Task(39, R.string.lesson_game_title, R.drawable.lessons_whie_2x, isCompleted);
				} else if (task.type.equals("wordmemegame")) {
					boolean isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 40, orgId);
					levelTasks[index] = new Task(40, R.string.lesson_game_title, R.drawable.lessons_whie_2x, isCompleted);
				} else {
					// Unrecognised types default to completed, unless a level key is set, in which
					// case the KidsProgress record decides.
					boolean isCompleted = true;
					if(CAUtility.isValidString(level)) {

						isCompleted = false;
						try {
							// Precedence is: task_id in the lesson's extra params, then the task's
							// own taskId. A task id that is not numeric keeps the earlier number.
							String taskId = task.taskId;
							if(lesson!=null) {
								levelNumber = Integer.valueOf(lesson.extraParams.optString("task_id", taskId));
							}
							if(CAUtility.isValidString(taskId)){
								levelNumber = Integer.valueOf(taskId);
							}
						}catch (Exception e){
							if(CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
						try {
							// KidsProgress is stored as a JSON string that maps a level key to an
							// array of {taskType, taskNumber} records.
							String kidsProgress = (String) CAUtility.getObject(context, "KidsProgress");
							if(CAUtility.isValidString(kidsProgress)) {


								JSONObject kidsObj = new JSONObject(kidsProgress);
								JSONArray arrKids = kidsObj.optJSONArray(level);
								if (arrKids != null && arrKids.length() > 0) {
									for (int kidsIndex = 0; kidsIndex < arrKids.length(); kidsIndex++) {
										JSONObject kidsTaskObj = arrKids.optJSONObject(kidsIndex);
										String taskType = kidsTaskObj.optString("taskType");
										String taskNumber = kidsTaskObj.optString("taskNumber");
										// For example, a flashcards task with level number 4
										// counts as completed if the array holds taskType
										// "flashcards" and taskNumber "4", with case ignored.
										if (task.type.equalsIgnoreCase(taskType) && taskNumber.equalsIgnoreCase("" + levelNumber)) {
											isCompleted = true;
											break;
										}
									}
								}
							}
						}catch (Exception e){
							if(CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
					}else {
						isCompleted = HomeworkUtility.isTaskCompletd(context, levelNumber, 51, orgId);
					}
					levelTasks[index] = new Task(51, R.string.kids_game_title, R.drawable.lessons_whie_2x, isCompleted);
				}
				// Overwritten for every task, so after the loop it tells whether the last task of
				// this level is still open.
				hasUncompletedTask = !levelTasks[index].isCompleted();
			}
		}else {
			// Completion tokens are quoted strings inside completedTask, for example "L-12". The
			// closing quote keeps "L-1" from matching "L-12".
			String pre = "\"";
			if (isAdvancedCourse || orgId==0) {
				pre = pre + "L-";

			} else {
				pre = pre + orgId + "L-";
			}
			levelTasks = new Task[3];
			boolean isLessonCompleted = completedTask.contains(pre + levelNumber + "\"");
			levelTasks[0] = new Task(0, R.string.lesson_game_title, R.drawable.lessons_whie_2x, isLessonCompleted);
			pre = "\"";
			if (isAdvancedCourse || orgId==0) {
				pre = pre + "S-";

			} else {
				pre = pre + orgId + "S-";
			}
			boolean isSangriaCompleted = completedTask.contains(pre + levelNumber + "\"");
			levelTasks[1] = new Task(1, R.string.sangria_game_title, R.drawable.sangria_whie_2x, isSangriaCompleted);

			// The third slot is the conversation game (token "LCG-n") for levels that CAUtility
			// reports as conversation games; otherwise it is the taco game (token "T-n").
			if (orgId == 0 && CAUtility.isConversationGame(levelNumber, orgId)) {
				boolean isConversationCompleted = completedTask.contains("\"LCG-" + levelNumber + "\"");
				levelTasks[2] = new Task(3, R.string.conversation_title_text_new, R.drawable.write_white_2x, isConversationCompleted);
			} else if (isAdvancedCourse && CAUtility.isConversationGame(levelNumber, orgId)) {
				boolean isConversationCompleted = completedTask.contains("\"LCG-" + levelNumber + "\"");
				levelTasks[2] = new Task(3, R.string.conversation_title_text_new, R.drawable.write_white_2x, isConversationCompleted);
			} else {
				pre = "\"";
				if (isAdvancedCourse || orgId == 0) {
					pre = pre + "T-";
				} else {
					pre = pre + orgId + "T-";
				}
				boolean isTacoCompleted = completedTask.contains(pre + levelNumber + "\"");
				levelTasks[2] = new Task(2, R.string.taco_game_title, R.drawable.write_white_2x, isTacoCompleted);
			}
		}
		return levelTasks;
	}
}
