package com.SyleNex.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.LessonProgressInformation;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.NotificationInfoSession;
import com.SyleNex.database.entity.OldLessonCompletionHistory;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.B2BLeaderBoardService;
import com.SyleNex.japanese.english.ToppersService;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.settings.defaults.Defaults;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only a context and a Defaults object; all storage goes through the static
 * handler, so instances built from different contexts still read and write the same database.
 */
public class DatabaseInterface{

	/**
	 * Shared by every instance and null until a constructor, initiateDatabaseCreationIfNotExists
	 * or a reload sets it; the pass-through methods below dereference it directly, so one of those
	 * must have run first.
	 */
	public static DatabaseHandler databaseHandler;
	/**
	 * Used for preference reads and writes, connectivity checks, service work and server calls;
	 * the background threads below take its application context.
	 */
	public Context context;
	/**
	 * Supplies fromLanguageId and toLanguageId, read at the moment each method runs, so a change
	 * to this Defaults object affects the next call.
	 */
	public Defaults defaults;
	/**
	 * Set by syncSessions before it starts its upload thread and cleared in that thread's finally
	 * block, so a second call made while an upload is running returns at once.
	 */
	public static boolean sessionsSyncing = false;
	/**
	 * True only for the length of the synchronous read in readDictionaryFromJSON;
	 * isUpdatingDictionary reports it.
	 */
	public static boolean updatingDictionary = false;
	
	/**
	 * Creates the handler only when none exists, so later instances reuse the first one; unlike
	 * the static initializer, this leaves DatabaseHandler.DATABASE_NAME as it currently stands.
	 */
	public DatabaseInterface(Context context) {
		this.context = context;
		this.defaults = Defaults.getInstance(this.context);
        if(databaseHandler == null) {
        	databaseHandler = new DatabaseHandler(this.context, this.defaults);
        }
	}
	
	/**
	 * Same as the other constructor, except that the caller's Defaults is kept and also handed to
	 * a newly built handler.
	 */
	public DatabaseInterface(Context context, Defaults defaults) {
		this.context = context;
		this.defaults = defaults;
        if(databaseHandler == null) {
        	databaseHandler = new DatabaseHandler(this.context, this.defaults);
        }
	}
	
	/**
	 * Creates the shared handler once, choosing the database name from preferences before the
	 * handler is built; a handler that already exists is left untouched even if the email has
	 * changed.
	 */
	public static void initiateDatabaseCreationIfNotExists(Context context) {
		if(databaseHandler == null) {
			String email = Preferences.getCurrentEmail(context);
			// For example, with an empty current email or one equal to
			// Preferences.getDefaultEmail, every such user shares the name WordList; any other
			// email becomes the database name itself.
			if(!email.equals("") && !email.equals(Preferences.getDefaultEmail(context))) {
				DatabaseHandler.DATABASE_NAME = email;
			} else {
				DatabaseHandler.DATABASE_NAME = "WordList";
			}
			databaseHandler = new DatabaseHandler(context, Defaults.getInstance(context));
		}
	}
	
	/**
	 * Many write methods below call this first and return false or -1 without touching the handler
	 * when it reports no database.
	 */
	public final boolean isDatabaseExist() {
    	return databaseHandler.isDatabaseExist();
    }
	
	/**
     * Returns all Dictionary Words stored in the database.
     */
    public ArrayList<String> getAllDictionaryWords(String lang) {
    	return databaseHandler.getDictionaryFromTable(lang);
    }

    /**
     * Destroys the dictionary if exixts.
     */
    public void destroyDictionary() {
    	// Sets the handler's cancel flag before the in-memory dictionary and reverse-key map are
    	// dropped; readDictionaryFromJSON clears the flag again before a new read.
    	DatabaseHandler.shouldCancelLoadingDictionary(true);
    	defaults.dictionary = null;
    	defaults.reverseKeys = null;
    }

    public int deleteUserWords(String word) {
    	return databaseHandler.deleteUserWords(word);
    }

    /**
     * Asks an existing handler to reload itself with this context and defaults; only when none
     * exists does it pick a database name from the current email and build a new one.
     */
    public void reloadDatabaseHandler() {
    	if(databaseHandler != null) {
    		databaseHandler.reloadDatabaseHandler(context, defaults);
    	} else {
    		String email = Preferences.getCurrentEmail(context);
    		if(!email.equals("") && !email.equals(Preferences.getDefaultEmail(context))) {
    			DatabaseHandler.DATABASE_NAME = email;
        	} else {
        		DatabaseHandler.DATABASE_NAME = "WordList";
        	}
        	databaseHandler = new DatabaseHandler(context, defaults);
    	}
    }
    
    /**
     * Unlike reloadDatabaseHandler, this always closes any existing handler and builds a new one
     * with a name chosen afresh, so a change of current email takes effect in the database name.
     */
    public void forceReloadDatabaseHandler() {
    	if(databaseHandler != null) {
    		databaseHandler.close();
    	}
		String email = Preferences.getCurrentEmail(context);
		if(!email.equals("") && !email.equals(Preferences.getDefaultEmail(context))) {
			DatabaseHandler.DATABASE_NAME = email;
    	} else {
    		DatabaseHandler.DATABASE_NAME = "WordList";
    	}
    	databaseHandler = new DatabaseHandler(context, defaults);
    }
    
    public boolean clearUserWords() {
    	return databaseHandler.clearUserWords();
    }

    /**
     * It will check if the word passed to it is present in the Dictionary or not.
     * If present then it will return true else false.
     */
    public boolean checkForDictionary(String searchWord) {
    	return databaseHandler.checkForDictionary(searchWord);
    }

    /**
     * This will add a word in the dictionary.
     */
    public boolean addDictionaryWords(String word, String pronounciation, String meaning) {
    	// Returns false without saving when the handler reports no database; otherwise true,
    	// whatever SaveDictionaryWords did.
    	if(!isDatabaseExist()) {
    		return false;
    	}
    	databaseHandler.SaveDictionaryWords(word, pronounciation, meaning);
    	return true;
    }
    
    /**
     * This will read the dictionary from its JSON file
     */
    public void readDictionaryFromJSON() {
    	// Clears the cancel flag that destroyDictionary sets, then raises updatingDictionary for
    	// the length of the read and lowers it after.
    	DatabaseHandler.shouldCancelLoadingDictionary(false);
    	updatingDictionary = true;
    	databaseHandler.readDictionaryDataFromJSONFile();
    	updatingDictionary = false;
    }
    
	public SQLiteDatabase getReadableDatabase() {
		return databaseHandler.getReadableDatabase();
	}
	
	public SQLiteDatabase getWritableDatabase() {
		return databaseHandler.getWritableDatabase();
	}
	
	/**
	 * Looks up one earning record for the current language pair, except that language-independent
	 * earning types use -1 for both ids, which is how the coin writers in this class store them.
	 */
	public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeId){
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) {
			// For example, with fromLanguageId 3 and toLanguageId 7, a language-dependent type is
			// looked up under 3 and 7, while a language-independent type is looked up under -1 and
			// -1.
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		return databaseHandler.getUserEarning(userId, earnedVia, challengeId, nativeLanguageId, learningLanguageId);
	}
	
	/**
	 * Returns the earnings still to be synced, or all of the user's earnings when onlyUnsynced is false.
	 */
	public ArrayList<UserEarning> getUserEarningsSyncedOrUnsynced(Context context, boolean onlyUnsynced) {
		// The new instance is thrown away; building it only makes sure the static handler exists
		// before it is used.
		new DatabaseInterface(context);
		ArrayList<UserEarning> userEarningsToBeSynced = databaseHandler.getUserEarningsToBeSynced();
		// With onlyUnsynced false the unsynced list just read is not returned; the handler's
		// earnings for the user id from UserEarning.getUserId are returned in its place.
		if(!onlyUnsynced) {
			return databaseHandler.getUserEarnings(UserEarning.getUserId(context));
		}
		return userEarningsToBeSynced;
	}
	
	/**
	 * Copies the SpellathonWords of a level's lesson into the user's words under category
	 * LESSON_WORD, which means none of them are sent to the server.
	 */
	public void addLessonWordsToUserWords(Context context, int levelId) {
		try {
			// The second argument 0 is passed as the course; a null lesson or one without a
			// SpellathonWords key adds nothing.
			JSONObject lessonJSON = databaseHandler.getLocalLessonTacoObject(levelId, 0);
			if(lessonJSON != null && lessonJSON.has("SpellathonWords")) {
				String tacoJSONString = lessonJSON.getString("SpellathonWords");
				// Entries are separated by ^ and read in pairs, meaning first and word second; for
				// example "a^b^c^d" yields word b with meaning a, then word d with meaning c.
				String[] wordSplit = tacoJSONString.split("\\^");
				// Integer division drops an unpaired last entry: "a^b^c" has length 3, so only one
				// pair is read and c is ignored.
				for(int i = 0; i < wordSplit.length/2; i++) {
					// Both parts are trimmed and lower-cased with Locale.US before being stored.
					addOrUpdateUserWords(context, wordSplit[(i * 2) + 1].trim().toLowerCase(Locale.US), wordSplit[i * 2].trim().toLowerCase(Locale.US), "", "LESSON_WORD");
				}
			}
		}catch (Throwable t) {
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(t);
		}		
	}
	
	/**
	 * Adds or updates one user word, marks the matching in-memory dictionary entry as learnt, and
	 * schedules a server upload unless the category is LESSON_WORD; returns false only when the
	 * database is missing.
	 */
	public boolean addOrUpdateUserWords(final Context context, final String word, final String meaning, final String simplified, final String category) {
		if(!isDatabaseExist()) {
			return false;
		}
		// A null result is treated as an empty list, so the word is then always added as new.
		JSONArray userWords = databaseHandler.getUserWords();
		if(userWords == null) {
			userWords = new JSONArray();
		}
		boolean idFound = false;
		// Linear scan over all stored words; an entry that fails to parse is logged and skipped,
		// and the scan goes on with the next one.
		for(int i=0;i<userWords.length();i++) {
			try {
				JSONObject wordObject = userWords.getJSONObject(i);
				String dbword = wordObject.getString("word");
				dbword = dbword.trim();
				String dbmeaning = wordObject.getString("meaning");
				dbmeaning = dbmeaning.trim();
				// Word and meaning must both match after trimming, ignoring case: " Hello " with
				// meaning "HOLA" matches a stored hello and hola.
				if(dbword.equalsIgnoreCase(word.trim()) && dbmeaning.equalsIgnoreCase(meaning.trim())) {
					//Since we have found similar word in DB, we update it instead of adding it again
					idFound = true;
					// The stored spelling is kept and 20 is passed as the fourth argument, where a
					// newly added word gets 0; only the first match is updated.
					databaseHandler.updateUserWord(dbword, dbmeaning, simplified, 20,category);
					break;
				}
			} catch (JSONException e) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(e);
			}
		}
		if(!idFound) {
			// Trimmed values are stored, so leading or trailing spaces never reach the table.
			databaseHandler.addUserWord(word.trim(), meaning.trim(), simplified.trim(), 0,category);
		}
		try {
			// The dictionary map is keyed by the lower-cased, trimmed meaning; a null map or a
			// missing key skips this step.
			if(defaults.dictionary != null && defaults.dictionary.containsKey(meaning.toLowerCase(Locale.US).trim())) {
				JSONArray wordsDataSet = defaults.dictionary.get(meaning.toLowerCase(Locale.US).trim());
				for(int i = 0; i < wordsDataSet.length(); i++) {
					JSONObject innerWordsDataSet = wordsDataSet.getJSONObject(i);
					// Only the first entry whose word matches ignoring case gets isLearntWord set
					// to the string "true", and the array is written back under the same key.
					if(innerWordsDataSet.getString("word").equalsIgnoreCase(word.trim())) {
						innerWordsDataSet.put("isLearntWord", String.valueOf(true));
						wordsDataSet.put(i, innerWordsDataSet);
						defaults.dictionary.put(meaning.toLowerCase(Locale.US).trim(), wordsDataSet);
						break;
					}
				}					
			}
		} catch(Throwable t) {
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(t);
		}
		// Lesson words stay local; every other category is uploaded.
		if(!category.equals("LESSON_WORD")) {
			// A zero-delay Timer runs the upload on the timer's own thread, so the caller never
			// waits for the network.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					sendUserWordToServer(context, word, meaning, simplified, category);
				}
			}, 0);
		}
		return true;
	}
	
	
	/**
	 * Sends one user word with the current language pair; nothing is sent when the USER_ID
	 * preference reads -1, the value it falls back to when none is stored.
	 */
	public final void sendUserWordToServer(Context context, String word, String meaning, String simplified, String categor) {
		int userid = Preferences.get(context, "USER_ID", -1);
		if(userid == -1) {
			return;
		}
		
		ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
		parameters.add(new CAServerParameter("word", word.trim()));
		parameters.add(new CAServerParameter("meaning", meaning.trim()));
		parameters.add(new CAServerParameter("nativeLanguageId", String.valueOf(defaults.fromLanguageId)));
		parameters.add(new CAServerParameter("learningLanguageId", String.valueOf(defaults.toLanguageId)));
		// The simplified form is sent only when it is non-null and non-empty; word and meaning are
		// always trimmed before sending.
		if(simplified != null && !simplified.isEmpty()) {
			parameters.add(new CAServerParameter("simplfied", simplified.trim()));
		} 
		parameters.add(new CAServerParameter("userId", String.valueOf(userid)));
		parameters.add(new CAServerParameter("category", categor));
		
		CAServerInterface.callSyleNexAction(null, "addLanguageSpecificUserWordFromAndroidNewCategory", parameters);
	}
	
	/**
	 * Will get the database handler to fetch the local users earning 
	 */
	public int getUserEarning(String userId) {
		//Retrieve the value from Preferences first
		if(Preferences.get(context, "TOTAL_COINS", -1) > -1) {
			// A stored TOTAL_COINS of 0 or more is returned as it is, skipping both the id
			// reassignment below and the database lookup; only a missing value, read as -1, falls
			// through.
			return Preferences.get(context, "TOTAL_COINS", -1);
		}
		// For userId u1, earnings stored under the fixed id literal move to u1, then those under
		// the GCM_REG_ID value unless that equals u1, and unsynced earnings are then uploaded in
		// the background.
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)) {
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		// The handler counts under userId after the local reassignment above, which has already
		// run synchronously; only the server notices and uploads run later.
		return databaseHandler.getUserEarning(userId);
		
	}
	
	/**
	 * Returns per-language coin figures; a stored LOGIN_COINS_WON of 0 or more short-circuits into
	 * a one-element array, so callers must not assume any other length in that case.
	 */
	public int[] getUserEarning(String userId, int nativeLanguageId, int learningLanguageId) {
		if(Preferences.get(context, "LOGIN_COINS_WON", -1) > -1) {
			return new int[]{Preferences.get(context, "LOGIN_COINS_WON", -1)};
		}
		// Only earnings under the fixed id literal are reassigned here; there is no GCM_REG_ID
		// move and no upload.
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
		}
		return databaseHandler.getUserEarning(userId, nativeLanguageId, learningLanguageId);
	}
	
	/**
	 * Runs the full reassignment and background upload before asking the handler; the earnedVia,
	 * challengeId and coins arguments are passed through unchanged, with no language ids.
	 */
	public int getUserEarnings(String userId, UserEarning.EarnedVia earnedVia, int challengeId, int coins){
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getUserEarning(userId, earnedVia, challengeId, coins);
	}
	
	/**
	 * Same flow as the EarnedVia overload above, with the earning identified by its string
	 * identifier instead of a type.
	 */
	public int getUserEarnings(String userId, String stringIdentifier, int challengeId, int coins){
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getUserEarning(userId, stringIdentifier, challengeId, coins);
	}
	
	/**
	 * Same flow again, with the handler given several earning types at once.
	 */
	public int getUserEarnings(String userId, UserEarning.EarnedVia[] earnedVias, int challengeId, int coins){
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getUserEarning(userId, earnedVias, challengeId, coins);
	}
	
	/**
	 * Same reassignment and upload, then the handler's homework-bonus count for the given calendar
	 * date.
	 */
	public int getHomeWorkBonusUserEarning(String userId, Calendar calendar, int challengeId, int coins){
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)) {
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getHomeWorkBonusUserEarning(userId, calendar, challengeId, coins);
	}
	
	/**
	 * Returns coins for one earning found by type and string identifier, after the full
	 * reassignment, with the language ids following the -1 rule for language-independent types.
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier){
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) {
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}

		return databaseHandler.getUserEarningCoins(userId, earnedVia, stringIdentifier, nativeLanguageId, learningLanguageId);
	}
	
	/**
	 * Same as the string-identifier variant above, with the earning found by challenge id.
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeId){
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) {
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}

		return databaseHandler.getUserEarningCoins(userId, earnedVia, challengeId, nativeLanguageId, learningLanguageId);
	}
	
	/**
	 * Returns every earning the handler holds for userId once earnings stored under the other two
	 * ids have been moved onto it.
	 */
	public ArrayList<UserEarning> getUserEarnings(String userId) {
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)) {
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getUserEarnings(userId);
	}
	
	/**
	 * The languageId argument goes to the handler as given; the Defaults language pair is not used
	 * here.
	 */
	public ArrayList<UserEarning> getUserEarningsForLanguage(String userId, UserEarning.EarnedVia earnedVia, int languageId) {
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)) {
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getUserEarningsForLanguage(userId, earnedVia, languageId);
	}
	
	/**
	 * Pure pass-through: no id reassignment and no language adjustment.
	 */
	public ArrayList<UserEarning> getUserEarningsSorted(String userId, UserEarning.EarnedVia earnedVia) {
		return databaseHandler.getUserEarningsSorted(userId, earnedVia);
	}
	
	/**
	 * Only the fixed-literal reassignment runs; the timestamp and both language ids are passed
	 * through as given.
	 */
	public int[] getUserEarningAfterDate(String userId, int nativeLanguageId, int learningLanguageId, long timestamp){
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
		}
		return databaseHandler.getUserEarningAfterDate(userId, nativeLanguageId, learningLanguageId, timestamp);
	}
	
	/**
	 * Pass-through with no id reassignment.
	 */
	public int getUserEarningsCompleted(String userId, UserEarning.EarnedVia earnedVia){
		return databaseHandler.getUserEarningsCompleted(userId, earnedVia);
	}

	/**
	 * Same reassignment and upload, then the handler's ordered list for userId.
	 */
	public ArrayList<UserEarning> getUserEarningsOrdered(String userId) {
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)) {
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		return databaseHandler.getUserEarningsOrdered(userId);
	}
	
	/**
	 * The course argument picks which course's flip game data is read; the one-argument overload
	 * further down has none.
	 */
	public JSONObject getLocalFlipGameObjectByLevel(Integer levelId, int course) {
		return databaseHandler.getLocalFlipGameObjectByLevel(levelId, course);
	}
	
	public JSONObject getLocalSuccinctGameObjectByLevel(Integer levelId, int course) {
		return databaseHandler.getLocalSuccinctGameObjectByLevel(levelId, course);
	}
	
	/**
	 * Like the other getUserEarningCoins overloads, with the earning matched by both challenge id
	 * and string identifier.
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeId, String stringIdentifier){
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) { 
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}        

		return databaseHandler.getUserEarningCoins(userId, earnedVia, challengeId, stringIdentifier, nativeLanguageId, learningLanguageId);
	}
 
	/**
	 * Does no id reassignment before the lookup, unlike most reads here; only the -1 language rule
	 * is applied.
	 */
	public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier){
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)){
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		
		return databaseHandler.getUserEarning(userId, earnedVia, stringIdentifier, nativeLanguageId, learningLanguageId);
	}
    
	/**
	 * Full reassignment and upload, then every earning of the given type for userId.
	 */
	public ArrayList<UserEarning> getUserEarnings(String userId, UserEarning.EarnedVia earnedVia){
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
			updateUserEarningsInMainDatabase();
		}
		
		return databaseHandler.getUserEarnings(userId, earnedVia);
	}
    
    /**
     * Only the fixed-literal reassignment runs before the handler returns its coin figures.
     */
    public int[] getUserCoinsEarning(String userId){
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
		}
		return databaseHandler.getUserCoinsEarning(userId);
	}
    
    /**
     * Stores the given object exactly as built; no reassignment, language adjustment, rank refresh
     * or upload happens.
     */
    public boolean addUserEarning(UserEarning userEarning) {
    	return databaseHandler.addUserEarning(userEarning);
    }
	
	/**
	 * Sets the coins for an earning found by type and string identifier, then refreshes rank data
	 * and starts an upload; returns the handler's result, whatever those follow-up steps do.
	 */
	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coinCount){
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			// Earnings saved under the GCM registration id are moved to the user as well
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
		}
		
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) {
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		
		// true and the current time in milliseconds are passed alongside the coins; the coin
		// readers never pass this flag.
		boolean result = databaseHandler.updateUserCoins(userId, earnedVia, stringIdentifier, coinCount, nativeLanguageId, learningLanguageId, true, System.currentTimeMillis());
		// Takes the rank path when the stored native id equals the shared Defaults instance's
		// fromLanguageId, or for a language-independent QUIZ_RESPONSE; another
		// language-independent type stores -1, so it skips this unless fromLanguageId is -1.
		if(nativeLanguageId == Defaults.getInstance(context).fromLanguageId || (nativeLanguageId == -1 && earnedVia == UserEarning.EarnedVia.QUIZ_RESPONSE)) {
			Log.d("REfreshRankNew", "set 6");
			// The refresh-icon flag is set before the connectivity check, so it is raised both
			// online and offline.
			Preferences.put(context, "SHOULD_SHOW_REFRESH_RANK_ICON", true);
			if(CAUtility.isConnectedToInternet(context)) {
				// A nonzero organizationId sends leaderboard work to B2BLeaderBoardService with
				// the company name; 0 sends it to ToppersService.
				if(Defaults.getInstance(context).organizationId != 0) {
					String companyName = Defaults.getInstance(context).companyName;
					Intent commonIntent = new Intent();
					commonIntent.putExtra("companyName", companyName);
					B2BLeaderBoardService.enqueueWork(context, commonIntent);
				} else {
					Intent intent = new Intent();
					ToppersService.enqueueWork(context, intent);
				}
				// The user-rank job is queued in both online branches.
				Intent rankIntent = new Intent();
				UserRankService.enqueueWork(context, rankIntent);
			} else {
				// Offline, no work is queued; isRankUpdated is set to false instead.
				Preferences.put(context, "isRankUpdated", false);
			}
		}
		
		// Runs after the write, so the coins just stored can be among the unsynced rows uploaded;
		// earnings under the fixed id literal are never uploaded from here.
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			updateUserEarningsInMainDatabase();
		}
		
		return result;
	}
	
	/**
	 * Same flow as the string-identifier overload, with the earning found by challenge id.
	 */
	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeId, int coinCount){
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
		}
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)){
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		
		boolean result = databaseHandler.updateUserCoins(userId, earnedVia, challengeId, coinCount, nativeLanguageId, learningLanguageId, true, System.currentTimeMillis());
		if(nativeLanguageId == Defaults.getInstance(context).fromLanguageId || (nativeLanguageId == -1 && earnedVia == UserEarning.EarnedVia.QUIZ_RESPONSE)) {
			Log.d("REfreshRankNew", "set 4");
			Preferences.put(context, "SHOULD_SHOW_REFRESH_RANK_ICON", true);
			if(CAUtility.isConnectedToInternet(context)) {
				if(Defaults.getInstance(context).organizationId != 0) {
					String companyName = Defaults.getInstance(context).companyName;
					Intent commonIntent = new Intent();
					commonIntent.putExtra("companyName", companyName);
					B2BLeaderBoardService.enqueueWork(context, commonIntent);
				} else {
					Intent intent = new Intent();
					ToppersService.enqueueWork(context, intent);
				}
				Intent rankIntent = new Intent();
				UserRankService.enqueueWork(context, rankIntent);
			} else {
				Preferences.put(context, "isRankUpdated", false);
			}
		}
		
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			updateUserEarningsInMainDatabase();
		}
		
		return result;
	}
	
	/**
	 * Same flow, with both challenge id and string identifier passed to the handler.
	 */
	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeId, int coinCount, String stringIdentifier){
		Log.d("LeaderBoard", "Inside updateUserCoins");
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			//User has been changed, update his all user earning to new user ID.
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
		}
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)){
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		Log.d("COINSWON", "nid is " + nativeLanguageId);
		
		// The string identifier is passed after the timestamp in this handler overload, unlike the
		// one at 560.
		boolean result = databaseHandler.updateUserCoins(userId, earnedVia, challengeId, coinCount, nativeLanguageId, learningLanguageId, true, System.currentTimeMillis(), stringIdentifier);
		if(nativeLanguageId == Defaults.getInstance(context).fromLanguageId || (nativeLanguageId == -1 && earnedVia == UserEarning.EarnedVia.QUIZ_RESPONSE)) {
			Log.d("REfreshRankNew", "set 3");
			Preferences.put(context, "SHOULD_SHOW_REFRESH_RANK_ICON", true);
			if(CAUtility.isConnectedToInternet(context)) {
				if(Defaults.getInstance(context).organizationId != 0) {
					String companyName = Defaults.getInstance(context).companyName;
					Intent commonIntent = new Intent();
					commonIntent.putExtra("companyName", companyName);
					B2BLeaderBoardService.enqueueWork(context, commonIntent);
				} else {
					Intent intent = new Intent();
					ToppersService.enqueueWork(context, intent);
				}
				Intent rankIntent = new Intent();
				UserRankService.enqueueWork(context, rankIntent);
			} else {
				Preferences.put(context, "isRankUpdated", false);
			}
		}
		
		// BOOK_DEMO_CLASS earnings are written locally but do not trigger the background upload
		// here.
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB") && earnedVia != UserEarning.EarnedVia.BOOK_DEMO_CLASS) {
			updateUserEarningsInMainDatabase();
		}
		
		return result;
	}
	 
	/**
	 * Adds coins through the handler's addUserCoins, which takes no sync flag or timestamp; the
	 * reassignment, language rule, rank refresh and upload work as in updateUserCoins.
	 */
	public boolean addUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeId, int coinCount){
		//User has been changed, update his all user earning to new user ID.
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if (!userId.equals(gcmRegId)){
				updateUserEarningUserId(gcmRegId, userId);
			}
		}
		
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) {
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		
		// The handler's result is what the method returns; the later steps don't change it.
		boolean result = databaseHandler.addUserCoins(userId, earnedVia, challengeId, coinCount, nativeLanguageId, learningLanguageId);
		if(nativeLanguageId == Defaults.getInstance(context).fromLanguageId || (nativeLanguageId == -1 && earnedVia == UserEarning.EarnedVia.QUIZ_RESPONSE)) {
			Log.d("REfreshRankNew", "set 1");
			Preferences.put(context, "SHOULD_SHOW_REFRESH_RANK_ICON", true);
			if(CAUtility.isConnectedToInternet(context)) {
				if(Defaults.getInstance(context).organizationId != 0) {
					String companyName = Defaults.getInstance(context).companyName;
					Intent commonIntent = new Intent();
					commonIntent.putExtra("companyName", companyName);
					B2BLeaderBoardService.enqueueWork(context, commonIntent);
				} else {
					Intent intent = new Intent();
					ToppersService.enqueueWork(context, intent);
				}
				Intent rankIntent = new Intent();
				UserRankService.enqueueWork(context, rankIntent);
			} else {
				Preferences.put(context, "isRankUpdated", false);
			}
		}
		
		if(!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			updateUserEarningsInMainDatabase();
		}
		return result;
	}
	
	/**
	 * Like the challenge-id overload, except that QUIZ_RESPONSE earnings stop right after the
	 * write.
	 */
	public boolean addUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coinCount){
		//User has been changed, update his all user earning to new user ID.
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userId);
			String gcmRegId = Preferences.get(context, "GCM_REG_ID", "");
			if(!userId.equals(gcmRegId)) {
				updateUserEarningUserId(gcmRegId, userId);
			}
		}
		
		
		int nativeLanguageId = defaults.fromLanguageId;
		int learningLanguageId = defaults.toLanguageId;
		
		//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
		if(UserEarning.isLanguageIndependentEarnedVia(earnedVia)) {
			nativeLanguageId = -1;
			learningLanguageId = -1;
		}
		
		boolean result = databaseHandler.addUserCoins(userId, earnedVia, stringIdentifier, coinCount, nativeLanguageId, learningLanguageId);
		// QUIZ_RESPONSE earnings skip the rank refresh and the background upload and return the
		// write result at once.
		if (earnedVia == UserEarning.EarnedVia.QUIZ_RESPONSE) {
			return result;
		}
		if(nativeLanguageId == Defaults.getInstance(context).fromLanguageId || (nativeLanguageId == -1 && earnedVia == UserEarning.EarnedVia.QUIZ_RESPONSE)) {
			Log.d("REfreshRankNew", "set 2");
			Preferences.put(context, "SHOULD_SHOW_REFRESH_RANK_ICON", true);
			if(CAUtility.isConnectedToInternet(context)) {
				if(Defaults.getInstance(context).organizationId != 0) {
					String companyName = Defaults.getInstance(context).companyName;
					Intent commonIntent = new Intent();
					commonIntent.putExtra("companyName", companyName);
					B2BLeaderBoardService.enqueueWork(context, commonIntent);
				} else {
					Intent intent = new Intent();
					ToppersService.enqueueWork(context, intent);
				}
				Intent rankIntent = new Intent();
				UserRankService.enqueueWork(context, rankIntent);
			} else {
				Preferences.put(context, "isRankUpdated", false);
			}
		}
		
		if (!userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")){
			updateUserEarningsInMainDatabase();
		}
		
		return result;
	}
	
	/**
	 * Uploads earnings one at a time on the calling thread, recording each row's outcome as a sync
	 * status; with onlyUnsynced false it sends all of the current user's earnings rather than only
	 * the unsynced ones.
	 */
	public void syncUSerEarningsToMaindatabase(Context context, boolean onlyUnsynced){
		// The discarded instance only makes sure the static handler exists.
		new DatabaseInterface(context);
		ArrayList<UserEarning> userEarnings = new ArrayList<UserEarning>();
		userEarnings = databaseHandler.getUserEarningsToBeSynced();
		if(!onlyUnsynced){
			userEarnings = databaseHandler.getUserEarnings(UserEarning.getUserId(context));
		}
		Log.d("NewwwKLK", "userEarning Size: "+ userEarnings.size());
		for(int i=0;i<userEarnings.size();i++){
			UserEarning userEarning = userEarnings.get(i);
			Log.d("NewwwKLK", i+"  : userEarning is: " + userEarning.toString());
			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			String response = null;
			JSONObject jsonObject = null;
			parameters.add(new CAServerParameter("user_id", userEarning.getUserId()));
			parameters.add(new CAServerParameter("earned_via", userEarning.getEarnedViaString()));
			// A string identifier of NOT SET, compared ignoring case, is left out of the request
			// rather than sent.
			if(!"NOT SET".equalsIgnoreCase(userEarning.getStringIdentifier())){
				parameters.add(new CAServerParameter("string_identifier", userEarning.getStringIdentifier()));
			}
			// A challenge number of -999 is likewise left out.
			if(userEarning.getChallengeNumber() != -999){
				parameters.add(new CAServerParameter("challenge_number", String.valueOf(userEarning.getChallengeNumber())));
			}
			parameters.add(new CAServerParameter("coins", String.valueOf(userEarning.getCoinCount())));
			
			// Both ids start at -1, and the stored ones are copied only for language-dependent
			// types, so a language-independent earning always goes out with -1, whatever was
			// stored.
			int nativeLanguageId = -1;
			int learningLanguageId = -1;
			
			//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
			if(!UserEarning.isLanguageIndependentEarnedVia(userEarning.getEarnedVia())) {
				nativeLanguageId = userEarning.getNativeLanguageId();
				learningLanguageId = userEarning.getLearningLanguageId();
			}
			parameters.add(new CAServerParameter("nativeLanguageId", String.valueOf(nativeLanguageId)));
			parameters.add(new CAServerParameter("learningLanguageId", String.valueOf(learningLanguageId)));
			try {
				// SYNC_ING is saved before the request, so the stored row shows an upload in
				// progress until one of the branches below overwrites it.
				userEarning.setSyncStatus(UserEarning.SyncStatus.SYNC_ING);
				databaseHandler.updateUserEarning(userEarning);
				response = CAServerInterface.callSyleNexActionSync(context, "updateUserCoinForAndroid", parameters);
				jsonObject = new JSONObject(response);
				// Only a response with a success key counts; any other parseable reply resets the
				// row to NOT_SYNC_ED.
				if(!jsonObject.has("success")) {
					userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
					databaseHandler.updateUserEarning(userEarning);
				} else {
					userEarning.setSyncStatus(UserEarning.SyncStatus.SYNC_ED);
					databaseHandler.updateUserEarning(userEarning);
				}
			} catch(Throwable t) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(t);
				// A network error or an unparseable reply also resets the row to NOT_SYNC_ED, and
				// the loop goes on with the next earning.
				userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
				databaseHandler.updateUserEarning(userEarning);
			}
		}
	}
	
	/**
	 * Does the upload on the calling thread despite its name; updateUserEarningsInMainDatabase is
	 * what puts it on a background thread.
	 */
	public boolean startThreadToUpdateInMainDatabase() {
		// Only the application context is used from here on.
		Context context = this.context.getApplicationContext();
		boolean returnValue = false; 
		try {
			DatabaseInterface databaseInterface = new DatabaseInterface(context);
			// The fresh instance shares the same static handler; only rows the handler reports as
			// unsynced are sent.
			ArrayList<UserEarning> userEarnings = databaseInterface.getUserEarningsToBeSynced();
			String response = null;
			JSONObject jsonObject = null;
			for(int i = 0; i < userEarnings.size(); i++) {
				UserEarning userEarning = userEarnings.get(i);
				ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
				parameters.add(new CAServerParameter("user_id", userEarning.getUserId()));
				parameters.add(new CAServerParameter("earned_via", userEarning.getEarnedViaString()));
				if(!"NOT SET".equalsIgnoreCase(userEarning.getStringIdentifier())){
					parameters.add(new CAServerParameter("string_identifier", userEarning.getStringIdentifier()));
				}
				if(userEarning.getChallengeNumber() != -999){
					parameters.add(new CAServerParameter("challenge_number", String.valueOf(userEarning.getChallengeNumber())));
				}
				parameters.add(new CAServerParameter("coins", String.valueOf(userEarning.getCoinCount())));
				
				int nativeLanguageId = -1;
				int learningLanguageId = -1;
				
				//We will mark nativeLanguageId and learningLanguageId to -1, in cases where coins earned are independent of languages.
				if(!UserEarning.isLanguageIndependentEarnedVia(userEarning.getEarnedVia())) {
					nativeLanguageId = userEarning.getNativeLanguageId();
					learningLanguageId = userEarning.getLearningLanguageId();
				}
				parameters.add(new CAServerParameter("nativeLanguageId", String.valueOf(nativeLanguageId)));
				parameters.add(new CAServerParameter("learningLanguageId", String.valueOf(learningLanguageId)));
				try {
					userEarning.setSyncStatus(UserEarning.SyncStatus.SYNC_ING);
					databaseHandler.updateUserEarning(userEarning);
					response = CAServerInterface.callSyleNexActionSync(context, "updateUserCoinForAndroid", parameters);
					jsonObject = new JSONObject(response);
					if(!jsonObject.has("success")) {
						userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
						databaseHandler.updateUserEarning(userEarning);
					} else {
						userEarning.setSyncStatus(UserEarning.SyncStatus.SYNC_ED);
						databaseHandler.updateUserEarning(userEarning);
						// Becomes true once any one earning succeeds: with three earnings where
						// only the second is accepted, the method returns true.
						returnValue = true;
					} 
				} catch(Throwable t) {
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(t);
					userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
					databaseHandler.updateUserEarning(userEarning);
				}
			}
			return returnValue;
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Appends one JSON object describing the earning to ja and returns the same array, not a copy.
	 */
	public final JSONArray appendEarningToJson(UserEarning userEarning, JSONArray ja){
		JSONObject obj = new JSONObject();
		// createdAt is converted to a date-time string by CAUtility before it is stored.
		String createdAtDate = CAUtility.convertTimeToDateTimeFormat(userEarning.getCreatedAt());
		try {
			obj.put("earnedVia", userEarning.getEarnedViaString());
			obj.put("stringIdentifier", userEarning.getStringIdentifier());
			obj.put("coins", userEarning.getCoinCount());
			obj.put("nativeLangId", userEarning.getNativeLanguageId());
			obj.put("learningLangId", userEarning.getLearningLanguageId());
			obj.put("challangeNumber", userEarning.getChallengeNumber());
			obj.put("createdAt", createdAtDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ja.put(obj);
		return ja;
		
	}
	
	/**
	 * Posts one batch and writes each per-item result into statusArray starting at index; it
	 * returns the same array it was given.
	 */
	public final boolean[] postCoinBatchToServer(JSONArray ja, Context context, boolean[] statusArray, int index, String checksync){
		Log.d("newManualSyncFunda", "index in func is "+index);
		ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
		parameters.add(new CAServerParameter("userId", UserEarning.getUserId(context)));
		// pref is always "true", and checksync is sent under the key temp.
		parameters.add(new CAServerParameter("pref", "true"));
		parameters.add(new CAServerParameter("data", ja.toString()));
		parameters.add(new CAServerParameter("temp", checksync));
		String response=null;
		try {
			response = CAServerInterface.callPHPActionSync(context, "insertCoinsInTempTable", parameters);
			JSONArray respArray = new JSONArray(response);
			for (int h=0; h<respArray.length(); h++) {
				// Item h of the reply maps to slot index+h: with index 20 and a reply of
				// ["success", "error"], slot 20 becomes true and slot 21 false.
				statusArray[index+h] = respArray.getString(h).equals("success") ? true : false;
			}
			Log.d("newManualSyncFunda", "Response is "+response);
		} catch (Throwable t) {
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(t);
		}
		return statusArray;
	}
	
	
	/**
	 * Sends earnings to the server's temporary table in batches of 20 and returns true only when
	 * every earning came back as success.
	 */
	public boolean sendCoinsDatatToTemporaryTable(Context context, boolean onlyUnsynced){
		new DatabaseInterface(context);
		ArrayList<UserEarning> userEarnings = new ArrayList<UserEarning>();
		userEarnings = databaseHandler.getUserEarningsToBeSynced();
		// With onlyUnsynced false, all of the current user's earnings are sent rather than only
		// the unsynced ones.
		if(!onlyUnsynced){
			userEarnings = databaseHandler.getUserEarnings(UserEarning.getUserId(context));
		}
		JSONArray jsonArray = new JSONArray();
		int numOfbatch = 20;
		int j =0;
		Log.d("ManualCoinsSync", "Size: is "+userEarnings.size());
		// One slot per earning, all false until a batch reply marks them; with no earnings the
		// array is empty and the method returns true.
		boolean[] statusArray = new boolean[userEarnings.size()];
		for (int s=0; s<statusArray.length; s++) {
			statusArray[s] = false;
		}
		for(int i = 0;i<userEarnings.size();i++){
			UserEarning userEarning = userEarnings.get(i);
			Log.d("ManualCoinsSync", "dataArr is "+jsonArray);
			jsonArray = appendEarningToJson(userEarning, jsonArray);
			// A batch is posted when it reaches 20 or at the last earning: 45 earnings post at i =
			// 19, 39 and 44, with start offsets 0, 20 and 40 and sizes 20, 20 and 5.
			if(jsonArray.length()==numOfbatch || i==userEarnings.size()-1){
				Log.d("ManualCoinsSyncNew", "1");
				statusArray = postCoinBatchToServer(jsonArray, this.context, statusArray, j, "true");
				for (int p=0; p<statusArray.length; p++) {
					Log.d("newManualSyncFunda", "SynStatus is "+statusArray[p]);
				}
				jsonArray = new JSONArray();
				// j is the index of the first earning in the next batch, which matches the slot
				// offset postCoinBatchToServer writes to.
				j = i+1;
				Log.d("newManualSyncFunda", "index is : "+j);
			}
		}
		// Any slot left false, from a failed call or a non-success reply, makes the result false.
		for (int m=0; m<statusArray.length; m++) {
			if (statusArray[m] == false) {
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Moves local earnings from oldUserId to newUserId, then, only if at least one row changed,
	 * tells the server the same on a new thread.
	 */
	public void updateUserEarningUserId(final String oldUserId, final String newUserId){
		int result = databaseHandler.updateUserEarningUserId(oldUserId, newUserId);
		// With no rows changed nothing is sent and the preferences stay as they were.
		if(result <= 0) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Status UPDATING, the request flag and the old and new ids are recorded
					// before the request, so they remain after a failure or an interrupted
					// request.
					Preferences.put(context, "EARNINGS_ID_UPDATE_STATUS", UserEarning.UserIdUpdateStatus.UPDATING.toString());
					Preferences.put(context, "EARNINGS_ID_UPDATE_REQUESTED", true);

					//Saving the already updated ID data to shared preferences for future validation
					JSONObject savedUpdatedData = new JSONObject();
					savedUpdatedData.put("previousId", oldUserId);
					savedUpdatedData.put("newId", newUserId);
					Preferences.put(context, "EARNINGS_ID_UPDATE_DETAILS", savedUpdatedData.toString());

					ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
					parameters.add(new CAServerParameter("current_user_id", oldUserId));
					parameters.add(new CAServerParameter("new_user_id", newUserId));
					String response = null;
					JSONObject jsonObject = null;
					response = CAServerInterface.callSyleNexActionSync(context, "updateUserIdForCoinDataForAndroid", parameters);
					jsonObject = new JSONObject(response);
					// On a success key all three preferences are removed.
					if (jsonObject.has("success")) {
						Preferences.remove(context, "EARNINGS_ID_UPDATE_REQUESTED");
						Preferences.remove(context, "EARNINGS_ID_UPDATE_STATUS");
						Preferences.remove(context, "EARNINGS_ID_UPDATE_DETAILS");
					} else {
						// Otherwise only the status becomes NOT_UPDATING; the request flag and the
						// saved ids stay in place.
						Preferences.put(context, "EARNINGS_ID_UPDATE_STATUS", UserEarning.UserIdUpdateStatus.NOT_UPDATING.toString());
					}
				} catch (Throwable t) {
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(t);
					Preferences.put(context, "EARNINGS_ID_UPDATE_STATUS", UserEarning.UserIdUpdateStatus.NOT_UPDATING.toString());
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Starts startThreadToUpdateInMainDatabase on a new thread, but only when a connection is
	 * present; offline, nothing is scheduled and rows stay unsynced.
	 */
	public void updateUserEarningsInMainDatabase(){
		//Check for internet, only in that case, we are moving further
		if(!CAUtility.isConnectedToInternet(context)) {
			return;
		}
		//Move the execution to the background Thread
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each call starts its own thread, with no guard like sessionsSyncing against
				// several uploads running at once.
				startThreadToUpdateInMainDatabase();
			}
		});
		thread.start();
	}
	
	/**
	 * This method will fetch the user earnings for the user from the main database and call the insertUserEarningsInLocalDB
	 * method, so that any coins previously earned by the user are synced on device
	 */
	public void fetchUserEarningsFromMainDatabase(String userId) {
		Log.d("RBSKHCE", "Inside fetchUserEarningsFromMainDB");
		// The fixed id literal is never fetched for; otherwise this runs on the calling thread and
		// replaces the local earnings table with the server's copy.
		if(userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			return;
		}
		try{
			JSONArray allUserEarningData = new JSONArray();
			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			parameters.add(new CAServerParameter("user_id", userId));
			String response = null;
			JSONObject jsonObject = null;
			// The reply is expected as an object whose success object holds a data array; any
			// other shape throws, is caught at the end and leaves the local table untouched.
			response = CAServerInterface.callSyleNexActionSync(context, "getUserCoinForAndroid", parameters);
			jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("success");
			allUserEarningData = jsonObject.getJSONArray("data");
			SQLiteDatabase db = getWritableDatabase();
			// Local earnings are read before the table is cleared so they can be written back at
			// the end; without this step rows that exist only on the device would be lost.
			ArrayList<UserEarning> unsyncedEarnings = getUserEarningsSyncedOrUnsynced(context, false);
			// The table is cleared before the transaction starts, so this deletion is not undone
			// if the inserts below fail.
			deleteCompleteUserEarningTableData();
			try {
				Log.i("CoinsTesting", "userEarnings size = " + unsyncedEarnings.size());
				// All server rows are written in one transaction, which is committed only if the
				// loop finishes.
				db.beginTransaction();
				Log.i("CoinsTesting", "sync started = " + allUserEarningData.length());
				for(int i = 0; i < allUserEarningData.length(); i++) {
					try {
						JSONObject userEarningObject = allUserEarningData.getJSONObject(i);
						String newUserId = userEarningObject.getString("user_id");
						String earnedViaString = userEarningObject.getString("earned_via");
						// Every listed field must be present; a missing one throws JSONException
						// and only that row is skipped.
						int challengeId = userEarningObject.getInt("challenge_number");
						int coinCount = userEarningObject.getInt("coins");
						int nativeLanguageId = userEarningObject.getInt("nativeLanguageId");
						int learningLanguageId = userEarningObject.getInt("learningLanguageId");
						long createdAt = userEarningObject.getLong("createdAt");
						// EarnedVia.valueOf throws IllegalArgumentException for an unknown name,
						// which is caught below and skips the row.
						if(UserEarning.EarnedVia.valueOf(earnedViaString) == UserEarning.EarnedVia.LEARN_LESSON) {
							CAUtility.saveActivityCompletionInfo(challengeId, 0, createdAt);
						}
						
						// Language-independent types are stored with -1 and -1, whatever language
						// ids the server sent.
						if(UserEarning.isLanguageIndependentEarnedVia(UserEarning.EarnedVia.valueOf(earnedViaString))) {
							nativeLanguageId = -1;
							learningLanguageId = -1;
						}
						// Routing example: a string identifier "abc" with challenge number 0 takes
						// the string-only overload, while the same identifier with challenge
						// number 12 takes the overload that takes both; no identifier or NOT SET
						// uses the challenge-id one.
						if (userEarningObject.has("string_identifier")){
							if (!"NOT SET".equalsIgnoreCase(userEarningObject.getString("string_identifier"))) {
								if(challengeId > 0) {
									String stringIdentifier = userEarningObject.getString("string_identifier");
									databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, stringIdentifier);	
								} else { //We are here because we do not have a valid challenge ID
									String stringIdentifier = userEarningObject.getString("string_identifier");
									databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), stringIdentifier, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
								}
							} else {
								databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
							}
						} else {
							databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
						}
						
						// Lesson history errors are logged even outside debug mode, and they don't
						// stop the row or roll back the transaction.
						try {
							if(UserEarning.EarnedVia.valueOf(earnedViaString) == UserEarning.EarnedVia.LEARN_LESSON) {
								Log.d("RBSKHCE", "Cllled from 1: " + challengeId + " ; " + createdAt + " ; " + nativeLanguageId + " ; " + coinCount);
								OldLessonCompletionHistory.add(null, challengeId, createdAt, 200, nativeLanguageId, 1, 200, coinCount);
								LessonProgressInformation.add(null, challengeId, createdAt, coinCount, nativeLanguageId);
							}
						} catch(Exception e) {
							CAUtility.printStackTrace(e);
						}
					} catch (JSONException e) {
						if(CAUtility.isDebugModeOn) 
							CAUtility.printStackTrace(e);
					} catch(IllegalArgumentException i1) {
						if(CAUtility.isDebugModeOn) 
							CAUtility.printStackTrace(i1);
					}
				}
				db.setTransactionSuccessful();
			} catch(Exception exp) {
				if(CAUtility.isDebugModeOn)
					exp.printStackTrace();
			} finally {
				// Always ends the transaction, which rolls back when setTransactionSuccessful was
				// not reached.
				db.endTransaction();
			}
			Log.i("CoinsTesting", "sync finished = " + allUserEarningData.length());
			// The rows read before the delete are written back after the server rows.
			if (unsyncedEarnings != null && unsyncedEarnings.size() > 0) {
				insertUserEarningsInLocalDB(unsyncedEarnings);
			}
		} catch (Throwable t) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(t);				
		}
		// Runs even when the fetch above failed, because it sits outside the try.
		repopulateCompletedTaskWithCoinsTable(context, userId);
	}
	
	/**
	 * Returns the server's data array, or an empty array for the fixed id literal or when the call
	 * or parsing fails; nothing is written locally.
	 */
	public JSONArray getAllUserEarningsFRomMainDB(String userId) {
		JSONArray allUserEarningData = new JSONArray();
		if(userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
			return allUserEarningData;
		}
		try{
			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			parameters.add(new CAServerParameter("user_id", userId));
			String response = null;
			JSONObject jsonObject = null;
			response = CAServerInterface.callSyleNexActionSync(context, "getUserCoinForAndroid", parameters);
			jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("success");
			allUserEarningData = jsonObject.getJSONArray("data");
				
		} catch (Throwable t) {
			CAUtility.printStackTrace(t);				
		}
		return allUserEarningData;
	}
	
	/**
	 * Writes server-format earnings into the local table in one transaction, using the same field
	 * rules and routing as fetchUserEarningsFromMainDatabase but without clearing anything first.
	 */
	public void insertUserEarningsInLocalDB(JSONArray userEarnings) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();
				for(int i = 0; i < userEarnings.length(); i++) {
					Log.i("CoinsTesting", "i = " + i + " total = " + userEarnings.length());
					try {
						JSONObject userEarningObject = userEarnings.getJSONObject(i);
						String newUserId = userEarningObject.getString("user_id");
						String earnedViaString = userEarningObject.getString("earned_via");
						int challengeId = userEarningObject.getInt("challenge_number");
						int coinCount = userEarningObject.getInt("coins");
						int nativeLanguageId = userEarningObject.getInt("nativeLanguageId");
						int learningLanguageId = userEarningObject.getInt("learningLanguageId");
						long createdAt = userEarningObject.getLong("createdAt");
						if(UserEarning.EarnedVia.valueOf(earnedViaString) == UserEarning.EarnedVia.LEARN_LESSON) {
							CAUtility.saveActivityCompletionInfo(challengeId, 0, createdAt);
						}
						if(UserEarning.isLanguageIndependentEarnedVia(UserEarning.EarnedVia.valueOf(earnedViaString))) {
							nativeLanguageId = -1;
							learningLanguageId = -1;
						}
						// The same three-way choice as in fetchUserEarningsFromMainDatabase:
						// identifier with positive challenge id, identifier alone, or challenge id
						// alone.
						if (userEarningObject.has("string_identifier")
								&& !"NOT SET".equalsIgnoreCase(userEarningObject.getString("string_identifier"))
								&& challengeId > 0) {
							String stringIdentifier = userEarningObject.getString("string_identifier");
							databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, stringIdentifier);
						} else if (userEarningObject.has("string_identifier")
								&& !"NOT SET".equalsIgnoreCase(userEarningObject.getString("string_identifier"))) {
							String stringIdentifier = userEarningObject.getString("string_identifier");
							databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), stringIdentifier, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
						} else {
							databaseHandler.updateUserCoinsOnLogin(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
						}
						
						try {
							if(UserEarning.EarnedVia.valueOf(earnedViaString) == UserEarning.EarnedVia.LEARN_LESSON) {
								Log.d("RBSKH", "DBIN add: " + challengeId + " ; " + nativeLanguageId);
								OldLessonCompletionHistory.add(null, challengeId, createdAt, 200, nativeLanguageId, 1, 200, coinCount);
								LessonProgressInformation.add(null, challengeId, createdAt, coinCount, nativeLanguageId);
							}
						} catch(Exception e) {
							CAUtility.printStackTrace(e);
						}
					} catch (JSONException e) {
						if(CAUtility.isDebugModeOn) 
							CAUtility.printStackTrace(e);
					} catch(IllegalArgumentException i1) {
						if(CAUtility.isDebugModeOn) 
							CAUtility.printStackTrace(i1);
					}
				}
				db.setTransactionSuccessful();
			} catch(Exception exp) {
				if(CAUtility.isDebugModeOn)
					exp.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} catch (Throwable t) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(t);				
		}
	}
	
	/**
	 * Writes UserEarning objects back through the handler's updateUserCoins overloads, without an
	 * explicit transaction; rows with an unknown earning type are skipped.
	 */
	public void insertUserEarningsInLocalDB(ArrayList<UserEarning> userEarnings) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			try {
				for(int i = 0; i < userEarnings.size(); i++) {
					UserEarning userEarning = userEarnings.get(i);
					try {
						String newUserId = userEarning.getUserId();
						String earnedViaString = userEarning.getEarnedViaString();
						int challengeId = userEarning.getChallengeNumber();
						int coinCount = userEarning.getCoinCount();
						int nativeLanguageId = userEarning.getNativeLanguageId();
						int learningLanguageId = userEarning.getLearningLanguageId();
						long createdAt = userEarning.getCreatedAt();
						String stringIdentifier = userEarning.getStringIdentifier();
						if(UserEarning.isLanguageIndependentEarnedVia(UserEarning.EarnedVia.valueOf(earnedViaString))) {
							nativeLanguageId = -1;
							learningLanguageId = -1;
						}
						// NOT SET, ignoring case, routes to the challenge-id overload; otherwise a
						// positive challenge id uses the overload that takes both, and anything
						// else the string-only one.
						if ("NOT SET".equalsIgnoreCase(stringIdentifier)){
							// false and the earning's own createdAt are passed, where live coin
							// updates pass true and the current time.
							databaseHandler.updateUserCoins(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
						} else {
							if(challengeId > 0) {
								databaseHandler.updateUserCoins(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), challengeId, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, stringIdentifier);
							} else { //We are here because we do not have a valid challenge ID
								databaseHandler.updateUserCoins(newUserId, UserEarning.EarnedVia.valueOf(earnedViaString), stringIdentifier, coinCount, nativeLanguageId, learningLanguageId, false, createdAt, db);
							}
						}
						
						try {
							if(UserEarning.EarnedVia.valueOf(earnedViaString) == UserEarning.EarnedVia.LEARN_LESSON) {
								Log.d("RBSKH", "DBIN add: " + challengeId + " ; " + nativeLanguageId);
								OldLessonCompletionHistory.add(null, challengeId, createdAt, 200, nativeLanguageId, 1, 200, coinCount);
								LessonProgressInformation.add(null, challengeId, createdAt, coinCount, nativeLanguageId);
							}
						} catch(Exception e) {
							CAUtility.printStackTrace(e);
						}
					} catch(IllegalArgumentException i1) {
						if(CAUtility.isDebugModeOn) 
							CAUtility.printStackTrace(i1);
					}
				}
			} catch(Exception exp) {
				if(CAUtility.isDebugModeOn)
					exp.printStackTrace();
			}
		} catch (Throwable t) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(t);				
		}
	}
	
	/**
	 * Rows the handler considers unsynced; both upload paths above start from this list.
	 */
	public ArrayList<UserEarning> getUserEarningsToBeSynced(){
		return databaseHandler.getUserEarningsToBeSynced();	
	}
	
	public int getUnsyncedCoinEntriesCount() {
		return databaseHandler.getUnsyncedCoinEntriesCount();
	}
	
	/**
	 * Clears every row of the earnings table through the handler;
	 * fetchUserEarningsFromMainDatabase relies on this before it inserts the server copy.
	 */
	public void deleteCompleteUserEarningTableData(){
		databaseHandler.deleteCompleteUserEarningTableData();
	}
	
	/**
	 * Like the other boolean writers in this class, returns false when there is no database and
	 * true after the handler call; exceptions from the handler reach the caller.
	 */
	public boolean updateNewsQuestionStatus(String questionID,String id,int status) throws Exception {	
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.updateNewsQuestionStatus(questionID,id,status);
		return true;
	}
	
	public boolean updateVideoQuestionStatus(String questionID,String id,int status,int dirty) throws Exception {	
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.updateVideoQuestionStatus(questionID,id,status,dirty);
		return true;
	}
	
	public boolean updateQuestionStatus(String questionID,String id,int status) throws Exception {	
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.updateQuestionStatus(questionID,id,status);
		return true;
	}
	
	/**
	 * Returns -1 when there is no database, otherwise the handler's own integer result.
	 */
	public int setArticleContent(String articleid,String lang,String textcontent) throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setArticleContent(articleid, lang, textcontent);
	}
	
	public int setNewsArticleContent(String articleid,String lang,String textcontent) throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setNewsArticleContent(articleid, lang, textcontent);
	}
	
	/**
	 * Argument order must match the handler exactly: here visibility comes before date, while
	 * SaveNewsArticleReadingData takes date before visibility.
	 */
	public long SaveArticleReadingData(String articleId, String title, String description, String image, String url,
			String socialProof, String level, String source, String tags, String summary, String lang,
			int difficulty, int readStatus, int visibility, String date, int totalPages, int archive,
			String createdAt, String serverId, String category, String association, String exam,
			String content, String scheduleDate) throws Exception {
		return databaseHandler.SaveArticleReadingData(articleId, title, description, image, url,
				socialProof, level, source, tags, summary, lang,
				difficulty, readStatus, visibility, date, totalPages, archive,
				createdAt, serverId, category, association, exam,
				content, scheduleDate);
	}
	
	/**
	 * Unlike SaveArticleReadingData, this takes a scheduleFlag and has no association, exam or
	 * scheduleDate, so the two cannot share a caller's argument list.
	 */
	public long SaveNewsArticleReadingData(String articleId, String title, String description, String image, String url,
			String socialProof, String level, String source, String tags, String summary, String lang,
			int difficulty, int readStatus, String date, int visibility, String createdAt, String serverId,
			String category, int scheduleFlag, int archive, String content) throws Exception {
		return databaseHandler.SaveNewsArticleReadingData(articleId, title, description, image, url,
				socialProof, level, source, tags, summary, lang,
				difficulty, readStatus, date, visibility, createdAt, serverId,
				category, scheduleFlag, archive, content);
	}
	
	/**
	 * From here the news, search, question and article reads go straight to the handler with no
	 * check that the database exists.
	 */
	public JSONArray getNewsArticleDataFilterByDifficultyFromTable(int filterdiff) {
		return databaseHandler.getNewsArticleDataFilterByDifficultyFromTable(filterdiff);
	}
	
	public JSONArray getNewsArticleDataSortyByDateFromTable() {
		return databaseHandler.getNewsArticleDataSortyByDateFromTable();
	}
	
	public String getNewsArticleDataOfIdFromTable(String id,String lang) {
		return databaseHandler.getNewsArticleDataOfIdFromTable(id,lang);
	}
	
	public JSONArray getNewsArticleCompleteDataOfIdFromTable(String id,String lang) {
		return databaseHandler.getNewsArticleCompleteDataOfIdFromTable(id, lang);
	}
	
	public JSONObject getNewsArticleCompleteInfoOfIdFromTable(String id,String lang) {
		return databaseHandler.getNewsArticleCompleteInfoOfIdFromTable(id, lang);
	}
	
	public JSONArray getNewsArticleDataOfDifficultyAndTitleFromTable(String difficulty,String title) {
		return databaseHandler.getNewsArticleDataOfDifficultyAndTitleFromTable(difficulty,title);
	}
	
	public JSONArray getNewsArticleDataFromTable() {
		return databaseHandler.getNewsArticleDataFromTable();
	}
	
	public JSONArray getNotReadNewsArticleDataSortyByDateFromTableAndHasQuestions() {
		return databaseHandler.getNotReadNewsArticleDataSortyByDateFromTableAndHasQuestions();
	}
	
	public JSONArray getSearchVideo(String title,String lang,int difficulty) {
		return databaseHandler.getSearchVideo(title,lang,difficulty);
	}
	
	public JSONArray getSearchNews(String title,String lang) {
		return databaseHandler.getSearchNews(title,lang);
	}
	
	public JSONArray getSearchArticle(String title,String lang) {
		return databaseHandler.getSearchArticle(title,lang);
	}
	
	public JSONObject getForumQuestionAnswerInformation(String questionId,String simplified) {
		return databaseHandler.getForumQuestionAnswerInformation(questionId, simplified);
	}
	
	/**
	 * Both deletes return the handler's count without a check that the database exists.
	 */
	public int deleteDefaultArticles() {
		return databaseHandler.deleteDefaultArticles();
	}
	
	public int deleteArticleForId(String id) {
		return databaseHandler.deleteArticleForId(id);
	}
	
	public JSONArray getNewsDataOfTitleFromTable(String id) {
		return databaseHandler.getNewsDataOfTitleFromTable(id);
	}
	
	/**
	 * The three question checks pass their ids through, and the video check adds a type; handler
	 * exceptions propagate.
	 */
	public int checkQuestionDataForArticleId(String id)  throws Exception {
		return databaseHandler.checkQuestionDataForArticleId(id);
	}
	
	public int checkQuestionDataForVideoId(String id,int type)  throws Exception {
		return databaseHandler.checkQuestionDataForVideoId(id,type);
	}
	
	public int checkNewsQuestionDataForArticleId(String id)  throws Exception {
		return databaseHandler.checkNewsQuestionDataForArticleId(id);
	}
	
	public JSONArray getQuestionDataFromTable(String id) {
		return databaseHandler.getQuestionDataFromTable(id);
	}
	
	public JSONArray getVideoQuestionDataFromTable(String id,int type) {
		return databaseHandler.getVideoQuestionDataFromTable(id,type);
	}
	
	public JSONArray getNewsQuestionDataFromTable(String id) {
		return databaseHandler.getNewsQuestionDataFromTable(id);
	}
	
	/**
	 * These setters and getters return -1 when there is no database, otherwise the handler's
	 * value.
	 */
	public int setNewsArticleVisibility(String id,String lang,int visibility)  throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setNewsArticleVisibility(id,lang,visibility);
	}
	
	public int setVideoStatus(String id,String lang,int visibility,int archive)  throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setVideoStatus(id,lang,visibility,archive);
	}
	
	public int setNewsArticleStatus(String id,String lang,int status)  throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setNewsArticleStatus(id,lang,status);
	}
	
	public int setNewsArticleScheduleFlag(String id,String lang,int status)  throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setNewsArticleScheduleFlag(id,lang,status);
	}
	
	public int getNewsArticleVisibility(String id,String lang) throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.getNewsArticleVisibility(id,lang);
	}
	
	/**
	 * First and last news entries as the handler defines them; no check that the database exists.
	 */
	public JSONObject getNewsArticleFirstEntry() {
		return databaseHandler.getNewsArticleFirstEntry();
	}
	
	public JSONObject getNewsArticleLastEntry() {
		return databaseHandler.getNewsArticleLastEntry();
	}
	
	public int getPositionOfNews(String id) {
		return databaseHandler.getPositionOfNews(id);
	}
	
	public int getArticleVisibility(String id,String lang) throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.getArticleVisibility(id,lang);
	}
	
	public int setArticleVisibility(String id,String lang,int visibility) throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setArticleVisibility(id,lang,visibility);
	}
	
	public int setArticleStatus(String id,String lang,int status) throws Exception {
		if(!isDatabaseExist()) {
    		return -1;
    	}
		return databaseHandler.setArticleStatus(id,lang,status);
	}
	
	/**
	 * Each clear returns false without a database, otherwise true after the handler runs.
	 */
	public boolean clearNewsArticleData(String source) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.clearNewsArticleData(source);
		return true;
	}
	
	public boolean clearNewsQuestionData(String source) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.clearNewsQuestionData(source);
		return true;
	}
	
	public boolean clearVideoData(int dirty) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.clearVideoData(dirty);
		return true;
	}
	
	public boolean clearVideoQuestionData() throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.clearVideoQuestionData();
		return true;
	}
	
	public boolean clearArticleData() throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.clearArticleData();
		return true;
	}
	
	/**
	 * The notification writers follow the same pattern: false without a database, true after the
	 * handler call.
	 */
	public boolean saveThematicOfflineNotificationData(String notificationid,String details,String date,int status,String wodid,int flag) {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.saveThematicOfflineNotificationData(notificationid,details,date,status,wodid,flag);
		return true;
	}
	
	public boolean updateThematicOfflineNotificationData(String notificationid,String details,String date,int status) {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.updateThematicOfflineNotificationData(notificationid,details,date,status);
		return true;
	}
	
	public boolean setThematicOfflineNotificationStatus(String notificationid,int status,String wodid) {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.setThematicOfflineNotificationStatus(notificationid,status,wodid);
		return true;
	}
	
	public boolean saveOfflineNotificationData(int notificationid,String details,String date,String status,String body) {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.saveOfflineNotificationData(notificationid,details,date,status,body);
		return true;
	}
	
	/**
	 * The notification deletes and counts below have no check that the database exists.
	 */
	public void deleteThematicNotification(String wodid) {
		databaseHandler.deleteThematicNotification(wodid);
	}
	
	public void deleteWodNotification(String wodid) {
		databaseHandler.deleteWodNotification(wodid);
	}
	
	public void deleteThematicNotificationById(String id) {
		databaseHandler.deleteThematicNotificationById(id);
	}
	
	public void deleteThematicNotificationIcon(String img,String wodid) {
		databaseHandler.deleteThematicNotificationIcon(img,wodid);
	}
	
	public int getThematicNotificationCount(String notificationId) {
		return databaseHandler.getThematicNotificationCount(notificationId);
	}
	
	public int getNotificationCount(String notificationId) {
		return databaseHandler.getNotificationCount(notificationId);
	}
	
	public int getThematicNotificationId(String wodid) {
		return databaseHandler.getThematicNotificationId(wodid);
	}
	
	public int getNotificationId(String wodid) {
		return databaseHandler.getNotificationId(wodid);
	}
	
	/**
	 * Returns false without a database, true otherwise.
	 */
	public boolean setOfflineNotificationFlag(int notificationId,int flag,String wodid) {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.setOfflineNotificationFlag(notificationId, flag,wodid);
		return true;
	}
	
	/**
	 * The three question-data savers store a JSON array and a state per id, returning false
	 * without a database.
	 */
	public boolean SaveQuestionData(String id,JSONArray data,int state) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.SaveQuestionData(id,data,state);
		return true;
	}
	
	public boolean SaveVideoQuestionData(String id,JSONArray data,int state) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.SaveVideoQuestionData(id,data,state);
		return true;
	}
	
	public boolean SaveNewsQuestionData(String id,JSONArray data,int state) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.SaveNewsQuestionData(id,data,state);
		return true;
	}
	
	public String getDictionaryDataFromTable(String word, String language) {
		return databaseHandler.getDictionaryDataFromTable(word, language);
	}
	
	/**
	 * Returns an Android Cursor, which the caller has to close once done.
	 */
	public Cursor getDictionaryFromTable(String word, String language) {
		return databaseHandler.getDictionaryFromTable(word, language);
	}
	
	public Cursor getDictionarySearchListFromTable(String word, String language) {
		return databaseHandler.getDictionarySearchListFromTable(word, language);
	}

	/**
	 * The three-argument overload passes a defaultMeaning through to the handler.
	 */
	public String getDictionaryMeaningFromTable(String word, String language) {
		return databaseHandler.getDictionaryMeaningFromTable(word, language);
	}
	
	public String getDictionaryMeaningFromTable(String word, String language, String defaultMeaning) {
		return databaseHandler.getDictionaryMeaningFromTable(word, language, defaultMeaning);
	}

	public int getUnreadQuestionsCountForArticle(String newsArticleId) {
		return databaseHandler.getUnreadQuestionsCountForArticle(newsArticleId);
	}
	
	public JSONArray getNotReadArticleDataOfIdFromTable(String id) {
		return databaseHandler.getNotReadArticleDataOfIdFromTable(id);
	}
	
	public String getArticleDataOfIdFromTable(String id,String lang) {
		return databaseHandler.getArticleDataOfIdFromTable(id,lang);
	}
	
	public JSONArray getNotReadArticleDataOfIdAdDifficultyFromTable(String id,String value) {
		return databaseHandler.getNotReadArticleDataOfIdAdDifficultyFromTable(id,value);
	}
	
	public JSONArray getArticleCompleteDataOfIdFromTable(String id,String lang) {
		return databaseHandler.getArticleCompleteDataOfIdFromTable(id,lang);
	}
	
	public JSONObject getArticleInfoOfIdFromTable(String id,String lang) {
		return databaseHandler.getArticleInfoOfIdFromTable(id,lang);
	}
	
	public String getArticleTitleOfIdFromTable(String id,String lang) {
		return databaseHandler.getArticleTitleOfIdFromTable(id,lang);
	}
	
	public JSONArray getArticleDataOfDifficultyAndTitleFromTable(String difficulty,String title) {
		return databaseHandler.getArticleDataOfDifficultyAndTitleFromTable(difficulty,title);
	}
	
	public JSONArray getArticleDataFromTable() {
		return databaseHandler.getArticleDataFromTable();
	}
	
	public JSONArray getArticleDataFilterByDifficultyFromTable(int filterdiff) {
		return databaseHandler.getArticleDataFilterByDifficultyFromTable(filterdiff);
	}
	
	public JSONArray getArticleDataSortyByDateFromTable() {
		return databaseHandler.getArticleDataSortyByDateFromTable();
	}
	
	/**
	 * Passes the current user id, taken from UserEarning.getUserId despite the local variable's
	 * name, along with the current language pair and the caller's course level count.
	 */
	public JSONArray getCompletedLessons(int courseLevels) {
		String levelID = UserEarning.getUserId(context);
		int earningsNativeLanguage = defaults.fromLanguageId;
		int earningsLearningLanguage = defaults.toLanguageId;
		return databaseHandler.getCompletedLessons(levelID, earningsNativeLanguage, earningsLearningLanguage, courseLevels);
	}
	
	/**
	 * Uses the current user and the current language pair; the caller supplies the level tasks to
	 * match earnings against.
	 */
	public SparseArray<UserEarning[]> getLevelEarnings(int courseLevels, SparseArray<ArrayList<LevelTask>> levelTasks) {
		String userId = UserEarning.getUserId(context);
		int earningsNativeLanguage = defaults.fromLanguageId;
		int earningsLearningLanguage = defaults.toLanguageId;
		return databaseHandler.getLevelEarnings(userId, earningsNativeLanguage, earningsLearningLanguage, courseLevels, levelTasks);
	}
	
	/**
	 * Passes both the current language pair and the caller's earningsNativeLanguage, which need
	 * not be the same value.
	 */
	public JSONArray getPuchasedLesson(String userId, int earningsNativeLanguage) {
		int nativeLanguage = defaults.fromLanguageId;
		int learningLanguage = defaults.toLanguageId;
		return databaseHandler.getPuchasedLesson(userId, nativeLanguage, learningLanguage, earningsNativeLanguage);
	}
	
	public ArrayList<DatabaseHandler.LevelContent> getLevelContents(int level1, int level2) throws JSONException {
		return databaseHandler.getLevelContents(level1, level2);
	}
	
	public JSONObject getLocalReadingComprehensionObject() {
		return databaseHandler.getLocalReadingComprehensionObject();
	}
	
	public JSONObject getLocalReadingComprehensionObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalReadingComprehensionObjectByLevel(levelId);
	}
	
	/**
	 * The WithoutLock readers use the caller's SQLiteDatabase, so they can run inside a
	 * transaction the caller already holds.
	 */
	public JSONObject getLocalLessonSangriaDataWithoutLock(int levelId, int bucketNumber, SQLiteDatabase sqLiteDatabase) {
		return databaseHandler.getLocalLessonSangriaDataWithoutLock(levelId, bucketNumber, sqLiteDatabase);
	}
	
	public String getDictionaryMeaningFromTableWithoutLock(String word, String language, SQLiteDatabase sqLiteDatabase) {
		return databaseHandler.getDictionaryMeaningFromTableWithoutLock(word, language, sqLiteDatabase);
	}
	
	public JSONObject getLocalLessonSangriaData(Integer levelId, int buckNumberid) {
		return databaseHandler.getLocalLessonSangriaData(levelId, buckNumberid);
	}
	
	/**
	 * The no-course overloads here leave the choice of course to the handler.
	 */
	public JSONObject getLocalFlipGameObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalFlipGameObjectByLevel(levelId);
	}
	
	public JSONObject getLocalLessonTacoObject(Integer levelId, int course) {
		return databaseHandler.getLocalLessonTacoObject(levelId, course);
	}
	
	public JSONObject getLocalFlipGameObject() {
		return databaseHandler.getLocalFlipGameObject();
	}
	
	public JSONObject getLocalSuccinctGameObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalSuccinctGameObjectByLevel(levelId);
	}
	
	public JSONObject getLocalSuccinctGameObject() {
		return databaseHandler.getLocalSuccinctGameObject();
	}
	
	/**
	 * Each of these returns the handler's list of ids for one practice game.
	 */
	public ArrayList<Integer> getNotCompletedPracticeSynonymGame() {
		return databaseHandler.getNotCompletedPracticeSynonymGame();
	}
	
	public ArrayList<Integer> getNotCompletedPracticePronunciationGame() {
		return databaseHandler.getNotCompletedPracticePronunciationGame();
	}
	
	public ArrayList<Integer> getNotCompletedPracticeSuccinctGame() {
		return databaseHandler.getNotCompletedPracticeSuccinctGame();
	}
	
	public ArrayList<Integer> getNotCompletedPracticeFlipGame() {
		return databaseHandler.getNotCompletedPracticeFlipGame();
	}
	
	public ArrayList<Integer> getNotCompletedPracticeFastReadingGame() {
		return databaseHandler.getNotCompletedPracticeFastReadingGame();
	}
	
	public JSONObject getLocalFastReadingObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalFastReadingObjectByLevel(levelId);
	}
	
	public JSONObject getLocalFastReadingObject() {
		return databaseHandler.getLocalFastReadingObject();
	}
	
	/**
	 * Records the download status of one article image; getImagesForDownload returns the images
	 * the handler selects for a feed type.
	 */
	public void setImageDownloadStatus(String articleId, String imageName, int imageStatus) {
		databaseHandler.setImageDownloadStatus(articleId, imageName, imageStatus);
	}
	
	public HashMap<String, String> getImagesForDownload(String feedType){
		return databaseHandler.getImagesForDownload(feedType);
	}
	
	/**
	 * Attendance for one date, looked up with no check that the database exists.
	 */
	public int getAttendenceDataForADate(String date) {
		return databaseHandler.getAttendenceDataForADate(date);
	}
	
	public JSONArray getAllThematicNotification() {
		return databaseHandler.getAllThematicNotification();
	}
	public String [] getThematicNotificationData(String wodid) {
		return databaseHandler.getThematicNotificationData(wodid);
	}
	
	public String[] getWODData(String wodid) {
		return databaseHandler.getWODData(wodid);
	}
	
	public String[] getWODExampleData(String wodid) {
		return databaseHandler.getWODExampleData(wodid);
	}
	
	public JSONArray getNewsArticleForNotification(String source) {
		return databaseHandler.getNewsArticleForNotification(source);
	}
	
	public String getNotificationDate(String wodid) {
		return databaseHandler.getNotificationDate(wodid);
	}
	
	public int getWODStatus(String wodid) {
		return databaseHandler.getWODStatus(wodid);
	}
	
	/**
	 * Stores one analytics event; getAppEvents returns what the handler holds.
	 */
	public void addAppEvent(AppEvent.Category category, String action, String label, int value, long timestamp) {
		databaseHandler.addAppEvent(category, action, label, value, timestamp);
	}
	
	public ArrayList<AppEvent> getAppEvents() {
		return databaseHandler.getAppEvents();
	}
	
	public void saveForumDetailsData(String query,int state,int query_count,String result) throws Exception {
		databaseHandler.saveForumDetailsData(query,state,query_count,result);
	}
	
	public int getUnreadQuestionsCountForVideo(String videoId) {
		return databaseHandler.getUnreadQuestionsCountForVideo(videoId);
	}

	/**
	 * Video reads pass their filters through, and handler exceptions propagate.
	 */
	public JSONArray getVideoDataFromTable(int countertype) throws Exception {
		return databaseHandler.getVideoDataFromTable(countertype);
	}
	
	public JSONArray getVideoDataFilterByDateFromTable(int countertype) throws Exception {
		return databaseHandler.getVideoDataFilterByDateFromTable(countertype);
	}

	public JSONArray getNotCompletedVideoDataFromTable() throws Exception {
		return databaseHandler.getNotCompletedVideoDataFromTable();
	}

	public JSONArray getVideoDataSortByDifficultyFromTable(int diff,int countertype) throws Exception {
		return databaseHandler.getVideoDataSortByDifficultyFromTable(diff,countertype);
	}

	public JSONArray getVideoDataOfIdFromTable(String videoid,int countertype) {
		return databaseHandler.getVideoDataOfIdFromTable(videoid,countertype);
	}

	/**
	 * Returns false without a database, otherwise true after the handler stores the video.
	 */
	public boolean SaveVideoData(String id, String title,
			String description, String image, String url, String socialProof,
			String level, String source, String tags, String summary,
			String lang, String content, int duration, String date, String createdAt,
			String serverId, String category, String association, String exam, int archive) throws Exception {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.SaveVideoData(id, title,
				description, image, url, socialProof,
				level, source, tags, summary,
				lang, content, duration, date, createdAt,
				serverId, category, association, exam, archive);
		return true;
	}
	
	/**
	 * Both full-dictionary savers return false without a database and true after the handler
	 * stores the data.
	 */
	public boolean SaveCompleteDictionary(String data) {
		if(!isDatabaseExist()) {
    		return false;
    	}
    	databaseHandler.SaveCompleteDictionary(data);
    	return true;
	}
	
	public boolean SaveCompleteDictionaryDefault(String data) {
		if(!isDatabaseExist()) {
    		return false;
    	}
    	databaseHandler.SaveCompleteDictionaryDefault(data);
    	return true;
	}
	
	public ArrayList<Session> getAllSessionsInfo() {
		return databaseHandler.getAllSessionsInfo();
	}
	
	/**
	 * Stores the session first, then tries to upload; any upload error is only logged, so the
	 * stored session is never lost by this call.
	 */
	public void addSession(long creationTime, long appStartTime, long appCloseTime, long duration, String email, String appVersion) {
		databaseHandler.addSession(creationTime, appStartTime, appCloseTime, duration, email, appVersion);
		try {
			syncSessions();
		} catch(Throwable t) {
			if(CAUtility.isDebugModeOn) 
				t.printStackTrace();
		}		
	}
	
	/**
	 * Uploads unsynced app sessions on a background thread; it does nothing offline or while a
	 * previous upload thread is still running.
	 */
	public void syncSessions() {
		if(!CAUtility.isConnectedToInternet(context)) {
			return;
		}
		if(sessionsSyncing) {
			return;
		}
		sessionsSyncing = true;

		Thread thread = new Thread(new Runnable() {
			// The application context, taken when the runnable is created, is what the network
			// call uses.
			public Context context = DatabaseInterface.this.context.getApplicationContext();

			@Override
			public void run() {
				try {
					ArrayList<Session> sessions = databaseHandler.getSessionsToBeSynced();

					for(int i = 0; i < sessions.size(); i++) {
						Session session = sessions.get(i);
						// Sessions recorded under the fixed id literal are skipped and keep their
						// current status.
						if(session.getEmail().equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
							continue;
						}
						try {
							Log.d("SessionInfo","Session data in dbInterface function is "+session.getSessionData());
							// SYNCING is saved before the request, as with earnings.
							session.setSyncStatus(Session.SYNC_STATUS.SYNCING);
							databaseHandler.updateSession(session);

							ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
							parameters.add(new CAServerParameter("user_id", session.getEmail()));

							// java.sql.Timestamp.toString renders the millisecond time as
							// yyyy-mm-dd hh:mm:ss.fffffffff.
							String startTime = String.valueOf(new Timestamp(session.getAppStartTime()).toString());

							Log.d("StartTime","StartTime is "+startTime+" long value :"+session.getAppStartTime());

							parameters.add(new CAServerParameter("start_session", startTime));
							String endTime = String.valueOf(new Timestamp(session.getAppCloseTime()).toString());
							parameters.add(new CAServerParameter("end_session", endTime));
							// Recomputed from the stored times rather than taken from the duration
							// field: a start of 1000 and a close of 61000 send "60000".
							String sessionDuration = String.valueOf(session.getAppCloseTime() - session.getAppStartTime());
							parameters.add(new CAServerParameter("duration", sessionDuration));
							String androidVersion = String.valueOf(session.getAndroidVersion());
							parameters.add(new CAServerParameter("android_version", androidVersion));
							parameters.add(new CAServerParameter("app_version_name", session.getAppVersion()));
							parameters.add(new CAServerParameter("app_version_code", String.valueOf(session.getAppCode())));

							String nativeLangId = String.valueOf(session.getNativeLanguage());
							parameters.add(new CAServerParameter("native_language_id", nativeLangId));

							String learningLangId = String.valueOf(session.getLearningLanguage());
							parameters.add(new CAServerParameter("learning_language_id", learningLangId));

							parameters.add(new CAServerParameter("ca_analytics", "true"));


							String response = "";
							try {
								parameters.add(new CAServerParameter("sessionData", session.getSessionData()));
								// If the post throws, response stays empty, the JSONObject
								// constructor below fails, and the outer catch marks the session
								// NOT_SYNCED.
								response = CAServerInterface.callPHPActionSyncPost(context, "processUserSessionData", parameters);
							} catch(Exception e) {
								if(CAUtility.isDebugModeOn) {
									e.printStackTrace();
								}
							}							

							Log.d("SessionInfo","The response from server is "+response+"session is "+session);
							JSONObject jsonObject = new JSONObject(response);
							if(!jsonObject.has("success")) {
								session.setSyncStatus(Session.SYNC_STATUS.NOT_SYNCED);
							} else {
								session.setSyncStatus(Session.SYNC_STATUS.SYNCED);
								databaseHandler.updateSession(session);
							}
							databaseHandler.updateSession(session);
							// The processed entry is cleared from the list as the loop moves on.
							sessions.set(i, null);
						} catch(Throwable t) {
							if(CAUtility.isDebugModeOn) 
								CAUtility.printStackTrace(t);	
							session.setSyncStatus(Session.SYNC_STATUS.NOT_SYNCED);
							databaseHandler.updateSession(session);
							sessions.set(i, null);
						}
					}					
				} catch(Throwable t) {
					if(CAUtility.isDebugModeOn) 
						CAUtility.printStackTrace(t);	
				} finally {
					// Cleared in finally, so a failure anywhere still lets the next syncSessions
					// call start a new thread.
					sessionsSyncing = false;
				}
			}
		});
		thread.start();	
	}
	
	/**
	 * Stores the notification-open record and then starts an upload right away.
	 */
	public void addNotificationSession(long appCloseTime, long notificationId, String email){
		databaseHandler.addNotificationSession(appCloseTime,  notificationId, email);
		syncNotificationSessions();
	}
	
	/**
	 * Uploads notification-open records on a new thread with no running flag, so overlapping calls
	 * can each start a thread.
	 */
	public void syncNotificationSessions() {
		if(!CAUtility.isConnectedToInternet(context)) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			public Context context = DatabaseInterface.this.context.getApplicationContext();

			@Override
			public void run() {
				try {
					ArrayList<NotificationInfoSession> sessions = databaseHandler.getNotificationSessionsToBeSynced();
					for(int i = 0; i < sessions.size(); i++) {
						NotificationInfoSession session = sessions.get(i);
						// Records under the fixed id literal are skipped.
						if(session.getNotificationEmail().equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
							continue;
						}
						try {
							session.setSyncStatus(NotificationInfoSession.SYNC_STATUS.SYNCING);
							databaseHandler.updateNotificationSession(session);
							ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
							parameters.add(new CAServerParameter("ca_analytics", "true"));
							parameters.add(new CAServerParameter("user_id", session.getNotificationEmail()));
							String notificationId = String.valueOf(session.getNotificationId());
							parameters.add(new CAServerParameter("notification_id", notificationId));
							String timeStamp = String.valueOf(session.getNotificationTimeStamp());
							parameters.add(new CAServerParameter("time_stamp", timeStamp));
							String response = CAServerInterface.callPHPActionSync(context, "processNotificationOpen", parameters);

							JSONObject jsonObject = new JSONObject(response);
							// Only a success key moves a record to SYNCED; any exception sets
							// NOT_SYNCED.
							if(jsonObject.has("success")) {
								session.setSyncStatus(NotificationInfoSession.SYNC_STATUS.SYNCED);
								databaseHandler.updateNotificationSession(session);
							}
						} catch(Throwable t) {
							if(CAUtility.isDebugModeOn) 
								CAUtility.printStackTrace(t);	
							session.setSyncStatus(NotificationInfoSession.SYNC_STATUS.NOT_SYNCED);
							databaseHandler.updateNotificationSession(session);
						}							
					}
				} catch(Throwable t) {
					if(CAUtility.isDebugModeOn) 
						CAUtility.printStackTrace(t);
				}
			}
		});
		thread.start();
		
	}
	
	/**
	 * Returns false without a database, true after the handler updates the word's state.
	 */
	public boolean updateDictionaryWordStatus(String word,String language,int state) {
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.updateDictionaryWordStatus(word, language, state);
		return true;
	}
	
	public boolean isCreatingDictionaryDatabase() {
		return databaseHandler.isCreatingDictionaryDatabase();
	}
	
	public boolean isReadingDatabase() {
		return databaseHandler.isReadingDatabase();
	}
	
	/**
	 * Reads the static flag raised by readDictionaryFromJSON rather than asking the handler.
	 */
	public boolean isUpdatingDictionary() {
		return updatingDictionary;
	}
	
	/**
	 * Update attendence data for a date
	 * @throws Exception 
	 */
	public void updateAttendenceData(String email, String date, int status) throws Exception {
		databaseHandler.updateAttendenceData(email, date, status);
	}
	
	/**
	 * Saving attendence data for a user
	 * @throws Exception 
	 */
	public void SaveAttendenceData(String email, String date, int status) throws Exception {
		databaseHandler.SaveAttendenceData(email, date, status);
	}
	
	/**
	 * Get attendence data
	 * @throws Exception 
	 */
	public int getAttendenceData() throws Exception {
		return databaseHandler.getAttendenceData();
	}
	
	/**
	 * Checks whether attendence is stored for the date
	 * @throws Exception 
	 */
	public boolean checkIfAttendence(String date) throws Exception {
		return databaseHandler.checkIfAttendence(date);
	}
	
	/**
	 * Getting Homework quiz completion data
	 */
	public int getHomeworkTaskCompletionCountForLevel(int level, int lesson){
		// Counts completed homework tasks for one lesson of a level.
		return databaseHandler.getHomeworkTaskCompletionCountForLevel(level, lesson);
	}
	
	/**
	 * This function returns doubler users user earning count against the user for particular activity
	 */
	public int getDoublerBonusCountForData(String userId, UserEarning.EarnedVia earnedVia, int challengeId, int synced, int nativeLangId, String stringIdentifier){
		// Passes every filter, including the synced value and native language, through unchanged.
		return databaseHandler.getDoublerBonusCountForData(userId, earnedVia, challengeId, synced, nativeLangId, stringIdentifier);
	}
	
	/**
	 * Saving Rank staircase details for user
	 * @throws Exception 
	 */
	public boolean SaveRankStairCaseData(String email, String date) throws Exception {
		// Returns false without a database, true after the handler saves the entry.
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.SaveRankStairCaseData(email, date);
		return true;
	}
	
	/**
	 * For clearing the stair case data
	 */
	public void clearStaircaseData() throws Exception {
		databaseHandler.clearStaircaseData();
	}
	
	/**
	 * For clearing the leaderboard data
	 */
	public void clearLeaderBoardData() throws Exception {
		databaseHandler.clearLeaderBoardData();
	}
	
	/**
	 * For getting rank data from table
	 */
	public SparseIntArray getRank() throws Exception {
		// Rank data keyed by integer, as the handler returns it.
		return databaseHandler.getRank();
	}
	
	/**
	 * Saving Leader Board Data
	 * @throws Exception 
	 */
	public boolean SaveLeaderBoardDataData(String email, String name, String score, String rank) throws Exception {
		// Returns false without a database, true after the handler saves the row.
		if(!isDatabaseExist()) {
    		return false;
    	}
		databaseHandler.SaveLeaderBoardDataData(email, name, score, rank);
		return true;
	}

	/**
	 * Getting Leaderboard data
	 * @throws Exception 
	 */
	public JSONArray getLeaderBoardData() throws Exception {
		return databaseHandler.getLeaderBoardData();
	}
	/**
	 * Returns null when there is no database, unlike getUserWords, which returns an empty array,
	 * so callers must check for null here.
	 */
	public JSONArray getUserWordsSpeakByScore(int score) {
		if(isDatabaseExist()) {
			return databaseHandler.getUserWordsSpeakByScore(score);
		}
		return null;
	}
	
	/**
	 * Saves under the current user id and the native language name from Defaults, not its id.
	 */
	public boolean addUserWordsToDatabase(JSONObject speak) {
		return databaseHandler.addUserWordsToDatabase(UserEarning.getUserId(context), defaults.fromLanguage, speak);
	}
	
	/**
	 * With no database an empty array comes back, so callers can iterate without a null check.
	 */
	public JSONArray getUserWords() {
		if(isDatabaseExist()) {
			return databaseHandler.getUserWords();
		}
		return new JSONArray();
	}
	
	/**
	 * The game and conversation readers below hand back the handler's JSON as it is, by level
	 * where one is given.
	 */
	public JSONObject getLocalAdjectiveGameObject() {
		return databaseHandler.getLocalAdjectiveGameObject();
	}
	
	public JSONObject getLocalAdjectiveGameObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalAdjectiveGameObjectByLevel(levelId);
	}
	
	public JSONObject getLocalConversationObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalConversationObjectByLevel(levelId);
	}
	
	public JSONObject getLocalConversationObject(Integer levelId) {
		return databaseHandler.getLocalConversationObject(levelId);
	}
	
	public JSONObject getLocalConversationListObject() {
		return databaseHandler.getLocalConversationListObject();
	}
	
	public JSONObject getLocalPrecisionGameObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalPrecisionGameObjectByLevel(levelId);
	}
	
	public JSONObject getLocalPrecisionGameObject() {
		return databaseHandler.getLocalPrecisionGameObject();
	}
	
	public JSONObject getLocalRetentionListeningObjectByLevel(Integer levelId) {
		return databaseHandler.getLocalRetentionListeningObjectByLevel(levelId);
	}
	public JSONObject getLocalRetentionListeningObject() {
		return databaseHandler.getLocalRetentionListeningObject();
	}
	
	/**
	 * Returns the lesson data as a raw string rather than parsed JSON.
	 */
	public String getLessonDataFromJSONFile() {
		return databaseHandler.getLessonDataFromJSONFile();
	}
	
	/**
	 * Both user readers return raw strings for one level.
	 */
	public String getLocalUserSangriaData(int levelId) {
		return databaseHandler.getLocalUserSangriaData(levelId);
	}
	
	public String getLocalUserTacoObject(int levelId) {
		return databaseHandler.getLocalUserTacoObject(levelId);
	}

	/**
	 * Rebuilds the completed-task table from earnings for the user;
	 * fetchUserEarningsFromMainDatabase calls it after every fetch, whether or not the fetch
	 * succeeded.
	 */
	public void repopulateCompletedTaskWithCoinsTable(Context context, String userId) {
		databaseHandler.repopulateCompletedTaskWithCoinsTable(context, userId);
	}
}
