package com.SyleNex.database.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.preferences.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity to hold the user earning information.
 * 
 */
public class UserEarning  implements Parcelable{

	/**
	 * Used as the user identifier when user is unknown
	 */
	public static final String DEFAULT_USER_ID = "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB";

	/**
	 * Used as the set when it is the first set
	 */
	public static final String INITIAL_BONUS = "INITIAL_BONUS";
	
	/**
	 * Used when language information is not known
	 */
	public static final int LANGUAGE_INDEPENDENT_EARNED_VIA = -1;

	/**
	 * Earned via like lesson, lesson action, quiz etc.
	 */
	public enum EarnedVia{
		/**
		 * Parcels store these constants by ordinal and strings are read back with valueOf, so add
		 * new ones at the end and never rename, reorder or remove one: a parcel then decodes to
		 * the wrong constant and a stored name throws on valueOf.
		 */
		LEARN_LESSON, 
		LEARN_LESSON_BONUS, 
		PRACTICE_SANGRIA, 
		PRACTICE_SANGRIA_BONUS, 
		PRACTICE_JUMBLE_BEE, 
		PRACTICE_JUMBLE_BEE_BONUS, 
		PRACTICE_SPEAK, 
		PRACTICE_CONVERSATION, 
		PRACTICE_CONVERSATION_BONUS, 
		PRACTICE_CONVERSATION_UNLIMITED, 
		PRACTICE_CONVERSATION_UNLIMITED_PREMIUM, 
		PRACTICE_WEB,
		PRACTICE_FACEBOOK,
		PRACTICE_NEWS,
		LOGIN_FACEBOOK, 
		LOGIN_GOOGLEPLUS,
		INVITE, 
		MISC_RATE_US, 
		UNLOCKED_DAY,
		UNLOCKED_PACKAGE,
		PURCHASE_COINS,
		BORROWED_FROM_FRIEND,
		SENT_TO_FRIEND, 
		SYLENEX_BONUS,
		QUIZ_RESPONSE,
		QUIZ_RESPONSE_CONVERSATION,
		QUIZ_RESPONSE_SPEED_READING,
		QUIZ_RESPONSE_READING_COMP,
		QUIZ_RESPONSE_LISTENING,
		TASK_TESTOUT,
		PRACTICE_RC, 
		PRACTICE_RC_UNLIMITED, 
		PRACTICE_FAST_READING,
		PRACTICE_FAST_READING_UNLIMITED,
		PRACTICE_CONVERSATION_ADVANCED_CHAT, 
		PRACTICE_CONVERSATION_ADVANCED_CHAT_BONUS, 
		FIRST_TESTOUT, 
		ARTICLE_READING,
		NEWS_READING, 
		NEWS_READING_BONUS, 
		ARTICLE_READING_BONUS,
		SPONSORED_CONVERSATION_BONUS,
		SPONSORED_CONVERSATION,
		LEARN_LESSON_B2B,
		UNLOCKED_DAY_B2B,
		BUY_COINS,
		PRACTICE_CONVERSATION_B2B_BONUS,
		CHAT_PREMIUM_ASK,
		CHAT_PREMIUM_REFUND,
		LEARN_B2B_LESSON_BONUS,
		PRACTICE_SANGRIA_B2B,
		PRACTICE_JUMBLE_BEE_B2B,
		ARTICLE_READING_B2B,
		VIDEO_LEARNING_BONUS,
		AUDIO_LEARNING_BONUS,
		VIDEO_LEARNING_B2B,
		AUDIO_LEARNING_B2B,
		PRACTICE_FLIP_GAME_B2B,
		PRACTICE_FLIP_GAME_BONUS,
		PRACTICE_SUCCINCT_GAME_B2B,
		PRACTICE_SUCCINCT_GAME_BONUS,
		PRACTICE_SANGRIA_B2B_BONUS,
		LEARN_LESSON_B2B_BONUS,
		PRACTICE_JUMBLE_BEE_B2B_BONUS,
		VIDEO_LEARNING_B2B_BONUS,
		AUDIO_LEARNING_B2B_BONUS,
		PRACTICE_FLIP_GAME_B2B_BONUS,
		PRACTICE_SUCCINCT_GAME_B2B_BONUS,
		PRACTICE_GLASS_GAME,
		PRACTICE_FLIP_GAME,
		PRACTICE_SUCCINCT_GAME,
		PRACTICE_ADJECTIVE_GAME,
		PRACTICE_FLIP_GAME_UNLIMITED,
		PRACTICE_SUCCINCT_GAME_UNLIMITED,
		PRACTICE_ADJECTIVE_GAME_UNLIMITED,
		VIDEO_LEARNING,
		AUDIO_LEARNING,
		PRACTICE_CONVERSATION_B2B,
		SEE_SAMPLE_RESUME_BONUS,
		RESUME_FEEDBACK_BONUS,
		RECORD_REVIEW_BONUS,
		SCHEDULE_CALL_BONUS,
		COVER_LETTER_BONUS,
		PRACTICE_SUCCINCT_GAME_NORMAL_LEVEL,
		PRACTICE_FLIP_GAME_NORMAL_LEVEL,
		ARTICLE_READING_NORMAL_LEVEL,
		AUDIO_LEARNING_NORMAL_LEVEL,
		VIDEO_LEARNING_NORMAL_LEVEL,
		PREMIUM_COURSE,
		PREMIUM_COURSE_BONUS,
		PRACTICE_PRONUNCIATION_GAME, 
		PRACTICE_PRONUNCIATION_GAME_UNLIMITED,
		PRACTICE_PRONUNCIATION_GAME_B2B, 
		PRACTICE_PRONUNCIATION_GAME_BONUS, 
		PRACTICE_PRONUNCIATION_GAME_B2B_BONUS,
		PRACTICE_FAST_READING_REVISION_BONUS,
		VIDEO_LEARNING_REVISION_BONUS,
		AUDIO_LEARNING_REVISION_BONUS,
		PRACTICE_FLIP_GAME_REVISION_BONUS,
		LEARN_LESSON_REVISION_BONUS,
		PRACTICE_ADJECTIVE_GAME_REVISION_BONUS,
		NEWS_READING_REVISION_BONUS,
		PRACTICE_SUCCINCT_GAME_REVISION_BONUS,
		ARTICLE_READING_B2B_BONUS,
		DESCRIPTION_GAME,
		DESCRIPTION_GAME_B2B,
		DESCRIPTION_GAME_BONUS,
		DESCRIPTION_GAME_B2B_BONUS,
		PRACTICE_READ_REPEAT_GAME,
		PRACTICE_READ_REPEAT_GAME_BONUS,
		PRACTICE_LISTEN_REPEAT_GAME,
		PRACTICE_LISTEN_REPEAT_GAME_BONUS,
		PRACTICE_WORD_OF_THE_DAY_GAME,
		PRACTICE_WORD_OF_THE_DAY_GAME_BONUS,
		PRACTICE_WORD_OF_THE_DAY_GAME_B2B,
		PRACTICE_WORD_OF_THE_DAY_GAME_B2B_BONUS,
		PRACTICE_WORD_OF_THE_DAY_GAME_UNLIMITED,
		PRACTICE_EMPHASIS_GAME,
		PRACTICE_EMPHASIS_GAME_UNLIMITED,
		PRACTICE_EMPHASIS_GAME_B2B,
		PRACTICE_EMPHASIS_GAME_BONUS,
		PRACTICE_EMPHASIS_GAME_B2B_BONUS,
		PRACTICE_FAST_READING_BONUS,
		PRACTICE_FAST_READING_B2B_BONUS,
		PRACTICE_ADJECTIVE_GAME_BONUS,
		PRACTICE_ADJECTIVE_GAME_B2B_BONUS,
		PRACTICE_TRIVIA_GAME,
		PRACTICE_TRIVIA_GAME_BONUS,
		PRACTICE_TRIVIA_GAME_B2B,
		PRACTICE_TRIVIA_GAME_B2B_BONUS,
		PRACTICE_TRIVIA_GAME_REVISION_BONUS,
		PRACTICE_DUBBING_GAME,
		PRACTICE_DUBBING_GAME_B2B,
		PRACTICE_DUBBING_GAME_BONUS,
		PRACTICE_DUBBING_GAME_B2B_BONUS,
		PRACTICE_WORD_MEME_GAME_REVISION_BONUS,
		PRACTICE_WORD_MEME_GAME_B2B_BONUS,
		PRACTICE_WORD_MEME_GAME_BONUS,
		PRACTICE_WORD_MEME_GAME,
		REWARD_UNIT,
		REWARD_AD_BONUS,

		PRACTICE_SPEED_GAME_REVISION_BONUS,
		PRACTICE_SPEED_GAME_B2B_BONUS,
		PRACTICE_SPEED_GAME_BONUS,
		PRACTICE_SPEED_GAME,
		COKE_SHARE,
		LIVE_QUIZ,
		VERIFIED_TRANSLATION,
		MULTIPLAYER_GAME,
		LEARN_LESSON_DOUBLER_BONUS,
		PRACTICE_SANGRIA_DOUBLER_BONUS,
		DAILY_BONUS,
		HOMEWORK_BONUS,
		DAILY_COINS_BONUS,
		SPELLATHON_HW_BONUS,
		QUIZATHON_HW_BONUS,
		PRACTICE_SPELLATHON_DOUBLER_BONUS,
		PRACTICE_QUIZATHON_DOUBLER_BONUS,
		PRACTICE_JUMBLE_DOUBLER_BONUS,
		CHATBOT_USER_MY_COINS,
		CHATBOT_USER_FRIEND_COINS,
		MID_ASSESSMENT_BONUS,
		POST_ASSESSMENT_BONUS,
		PRACTICE_QUIZATHON_GAME,
		PRACTICE_SPELLATHON_GAME,
		PRACTICE_QUIZATHON_GAME_BONUS,
		PRACTICE_SPELLATHON_GAME_BONUS,
		REFILL_LIVES,
		BOOK_DEMO_CLASS,
		COURSE_TEST
	}
	
	/**
	 * Is this user earnedVia language independent
	 * 
	 * @return true if the earnedVia does not depend on a language
	 */
	public static boolean isLanguageIndependentEarnedVia(EarnedVia earnedVia) {
		// Only these eleven sources count as language independent; every other constant, and a
		// null argument, gives false.
		if(earnedVia == EarnedVia.BORROWED_FROM_FRIEND
				|| earnedVia == EarnedVia.SYLENEX_BONUS
				|| earnedVia == EarnedVia.INVITE
				|| earnedVia == EarnedVia.LOGIN_FACEBOOK
				|| earnedVia == EarnedVia.MISC_RATE_US
				|| earnedVia == EarnedVia.PURCHASE_COINS
				|| earnedVia == EarnedVia.QUIZ_RESPONSE
				|| earnedVia == EarnedVia.LOGIN_GOOGLEPLUS
				|| earnedVia == EarnedVia.SENT_TO_FRIEND
				|| earnedVia == EarnedVia.CHAT_PREMIUM_REFUND
				|| earnedVia == EarnedVia.BUY_COINS
				) {
			return true;
		}
		return false;
	}
	
	/**
	 * Defines the status of this UserEarning in terms of syncedStatus.
	 */
	public enum SyncStatus{
		/**
		 * Stored by ordinal in parcels and by name through setSyncStatus(String), so keep this
		 * order and these names.
		 */
		SYNC_ED, SYNC_ING, NOT_SYNC_ED
	}
	
	/**
	 * Defines the status of this UserEarnings for userid change.
	 */
	public enum UserIdUpdateStatus{
		UPDATED, UPDATING, NOT_UPDATING
	}
	
	/**
	 * Unique email id of user who has earned this coins
	 */
	public String userId;

	/**
	 * Type of earned via like lesson, lesson action, quiz etc.
	 */
	public EarnedVia earnedVia;

	/**
	 * Some value to uniquely identify the object earned viae. i.e lesson number, course number etc.
	 * The state of the EarnedVia is defined by this value.
	 */
	public int challengeNumber = -999;
	
	/**
	 * Similar to challangeNumber, but type of String
	 */
	public String stringIdentifier = "NOT SET";

	/**
	 * Value indicating the coins given / received to the user
	 */
	public int coinCount;
	
	/**
	 * Value indicating wheather this entry of user earning is saved on the server or not
	 * @see SyncStatus
	 */
	public SyncStatus syncStatus;
	
	/**
	 * Written as "nId" in toString; it is 0 unless a constructor or setter assigns it.
	 */
	public int nativeLanguageId;
	
	public int learningLanguageId;
	

	/**
	 * Not written by writeToParcel or toString, so a copy rebuilt from a parcel always has
	 * createdAt 0.
	 */
	public long createdAt = 0;

	/**
	 * Time when an entry is created for this earning
	 * 
	 * @return creation time
	 */
	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	
	/**
	 * Returns string representation of an object.
	 */
	@Override
	public String toString(){
		// earnedVia and syncStatus must be set first; a null throws NullPointerException, which
		// this method does not catch. Only a JSONException falls back to the default Object form.
		String str = "";
		try{
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("earnedVia", earnedVia.toString());
			json.put("challengeNumber", challengeNumber);
			json.put("stringIdentifier", stringIdentifier);
			json.put("coinCount", coinCount);
			json.put("syncStatus", syncStatus.toString());
			json.put("nId", nativeLanguageId);
			json.put("lId", learningLanguageId);
			str = json.toString();
		}catch(JSONException je){
			return super.toString();
		}
		
		return str;
	}

	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the challengeNumber
	 */
	public final int getChallengeNumber() {
		return challengeNumber;
	}

	/**
	 * @param challengeNumber the challengeNumber to set
	 */
	public final void setChallengeNumber(int challengeNumber) {
		this.challengeNumber = challengeNumber;
	}

	/**
	 * @return the coinCount
	 */
	public final int getCoinCount() {
		return coinCount;
	}

	/**
	 * @param coinCount the coinCount to set
	 */
	public final void setCoinCount(int coinCount) {
		this.coinCount = coinCount;
	}
	
	/**
	 * @return the stringIdentifier
	 */
	public final String getStringIdentifier() {
		return stringIdentifier;
	}

	/**
	 * @param stringIdentifier the stringIdentifier to set
	 */
	public final void setStringIdentifier(String stringIdentifier) {
		this.stringIdentifier = stringIdentifier;
	}
	
	/**
	 * @return the earnedVia
	 */
	public final EarnedVia getEarnedVia() {
		return earnedVia;
	}

	/**
	 * @param earnedVia the earnedVia to set
	 */
	public final void setEarnedVia(EarnedVia earnedVia) {
		this.earnedVia = earnedVia;
	}
	
	/**
	 * Gives the constant name, the form setEarnedViaString expects back.
	 */
	public final String getEarnedViaString() {
		return earnedVia.toString();
	}
	
	/**
	 * valueOf needs the exact, case-sensitive constant name: an unknown name throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public final void setEarnedViaString(String earnedVia) {
		this.earnedVia = EarnedVia.valueOf(earnedVia);
	}

	/**
	 * @return the syncStatus
	 */
	public final SyncStatus getSyncStatus() {
		return syncStatus;
	}

	/**
	 * @param syncStatus the syncStatus to set
	 */
	public final void setSyncStatus(SyncStatus syncStatus) {
		this.syncStatus = syncStatus;
	}
	
	public final String getSyncStatusString() {
		return syncStatus.toString();
	}
	
	/**
	 * Same rule as setEarnedViaString: the string must be an exact SyncStatus name.
	 */
	public final void setSyncStatus(String syncStatus) {
		this.syncStatus = SyncStatus.valueOf(syncStatus);
	}

	public final int getNativeLanguageId() {
		return nativeLanguageId;
	}

	public final void setNativeLanguageId(int nativeLanguageId) {
		this.nativeLanguageId = nativeLanguageId;
	}

	public final int getLearningLanguageId() {
		return learningLanguageId;
	}

	public final void setLearningLanguageId(int learningLanguageId) {
		this.learningLanguageId = learningLanguageId;
	}

	public static final Creator<UserEarning> CREATOR = new Creator<UserEarning>() {
		@Override
		public UserEarning createFromParcel(Parcel source) {
			return new UserEarning(source);
		}

		@Override
		public UserEarning[] newArray(int size) {
			return new UserEarning[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly. Enums go as ordinals, so a null
	 * earnedVia or syncStatus throws here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeInt(this.earnedVia.ordinal());
		dest.writeInt(this.challengeNumber);
		dest.writeString(this.stringIdentifier);
		dest.writeInt(this.coinCount);
		dest.writeInt(this.syncStatus.ordinal());
		dest.writeInt(this.nativeLanguageId);
		dest.writeInt(this.learningLanguageId);
	}

	/**
	 * Leaves earnedVia and syncStatus null; set both before calling toString or writeToParcel.
	 */
	public UserEarning(){
		
	}
	
	/**
	 * Utility to get the user id on device.
	 * 
	 * @param context {@link Context}
	 * @return user id on device
	 */
	public static String getUserId(Context context) {
		// Order matters: each read passes the previous result as its default, so USER_EMAIL is
		// read last and wins when set. DEFAULT_USER_ID is only the starting value.
		String userId = DEFAULT_USER_ID;
		userId = Preferences.get(context, "GCM_REG_ID", userId);
		userId = Preferences.get(context, "DEFAULT_EMAIL", userId);
		// Get the prefered email id in any case
		userId = Preferences.get(context, "USER_EMAIL", userId);
		return userId;
	}
	
	/**
	 * Create an object with the given parameters.
	 * 
	 * @param userId
	 * @param earnedVia
	 * @param challengeNumber
	 * @param coinCount
	 * @param nId
	 * @param lId
	 * @param syncStatus
	 */
	public UserEarning(String userId, EarnedVia earnedVia, int challengeNumber, int coinCount, int nId, int lId, SyncStatus syncStatus){
		// Leaves stringIdentifier at "NOT SET".
		this.userId = userId;
		this.earnedVia = earnedVia;
		this.challengeNumber = challengeNumber;
		this.coinCount = coinCount;
		this.syncStatus = syncStatus;
		this.nativeLanguageId = nId;
		this.learningLanguageId = lId;
	}
	
	/**
	 * Create an object with the given parameters.
	 * 
	 * @param userId
	 * @param earnedVia
	 * @param stringIdentifier
	 * @param coinCount
	 * @param nId
	 * @param lId
	 * @param syncStatus
	 */
	public UserEarning(String userId, EarnedVia earnedVia, String stringIdentifier, int coinCount, int nId, int lId, SyncStatus syncStatus){
		// Leaves challengeNumber at -999.
		this.userId = userId;
		this.earnedVia = earnedVia;
		this.stringIdentifier = stringIdentifier;
		this.coinCount = coinCount;
		this.syncStatus = syncStatus;
		this.nativeLanguageId = nId;
		this.learningLanguageId = lId;
	}
	
	/**
	 * Create an object with the given parameters.
	 * 
	 * @param userId
	 * @param earnedVia
	 * @param challengeNumber
	 * @param coinCount
	 * @param nId
	 * @param lId
	 * @param syncStatus
	 */
	public UserEarning(String userId, String earnedVia, int challengeNumber, int coinCount, int nId, int lId, String syncStatus){
		this.userId = userId;
		// Both valueOf calls throw on a name that is not an exact constant, so nothing is built
		// from a bad string.
		this.earnedVia = EarnedVia.valueOf(earnedVia);
		this.challengeNumber = challengeNumber;
		this.coinCount = coinCount;
		this.syncStatus = SyncStatus.valueOf(syncStatus);
		this.nativeLanguageId = nId;
		this.learningLanguageId = lId;
	}

	/**
	 * Create an object with the given parameters.
	 * 
	 * @param userId
	 * @param earnedVia
	 * @param stringIdentifier
	 * @param coinCount
	 * @param nId
	 * @param lId
	 * @param syncStatus
	 */
	public UserEarning(String userId, String earnedVia, String stringIdentifier, int coinCount, int nId, int lId, String syncStatus){
		this.userId = userId;
		// Leaves challengeNumber at -999; both valueOf calls throw on an unknown name.
		this.earnedVia = EarnedVia.valueOf(earnedVia);
		this.stringIdentifier = stringIdentifier;
		this.coinCount = coinCount;
		this.syncStatus = SyncStatus.valueOf(syncStatus);
		this.nativeLanguageId = nId;
		this.learningLanguageId = lId;
	}
	
	/**
	 * Create an object with the given parameters.
	 * 
	 * @param userId
	 * @param earnedVia
	 * @param challengeNumber
	 * @param coinCount
	 * @param nId
	 * @param lId
	 * @param syncStatus
	 * @param stringIdentifier
	 */
	public UserEarning(String userId, EarnedVia earnedVia, int challengeNumber, int coinCount, int nId, int lId, SyncStatus syncStatus, String stringIdentifier){
		this.userId = userId;
		this.earnedVia = earnedVia;
		this.challengeNumber = challengeNumber;
		this.coinCount = coinCount;
		this.syncStatus = syncStatus;
		this.stringIdentifier = stringIdentifier;
		this.nativeLanguageId = nId;
		this.learningLanguageId = lId;
	}
	
	/**
	 * Create an object with the given parameters.
	 * 
	 * @param userId
	 * @param earnedVia
	 * @param challengeNumber
	 * @param coinCount
	 * @param nId
	 * @param lId
	 * @param syncStatus
	 * @param stringIdentifier
	 */
	public UserEarning(String userId, String earnedVia, int challengeNumber, int coinCount, int nId, int lId, String syncStatus, String stringIdentifier){
		this.userId = userId;
		// Both valueOf calls throw on an unknown name.
		this.earnedVia = EarnedVia.valueOf(earnedVia);
		this.challengeNumber = challengeNumber;
		this.coinCount = coinCount;
		this.syncStatus = SyncStatus.valueOf(syncStatus);
		this.stringIdentifier = stringIdentifier;
		this.nativeLanguageId = nId;
		this.learningLanguageId = lId;
	}
	
	/**
	 * Used to get an object from a parcel
	 * 
	 * @param source
	 */
	public UserEarning(Parcel source){
		this.userId = source.readString();
		// Indexes values() by the written ordinal, so the writer must use this same enum order. An
		// ordinal out of range throws ArrayIndexOutOfBoundsException.
		this.earnedVia = EarnedVia.values()[source.readInt()];
		this.challengeNumber = source.readInt();
		this.stringIdentifier = source.readString();
		this.coinCount = source.readInt();
		this.syncStatus = SyncStatus.values()[source.readInt()];
		this.nativeLanguageId = source.readInt();
		this.learningLanguageId = source.readInt();
	}

}
