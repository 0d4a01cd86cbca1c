package com.SyleNex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Reads and writes coin earnings in the USER_EARNINGS table. Errors are caught inside each method
 * and printed only in debug mode. Callers of the lookups therefore get null, an empty list or 0
 * rather than an exception.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    public Context context;

    /**
     * Upsert keyed on user, source, string identifier and both language ids. The stored count is
     * replaced by coins, not added to.
     */
    public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coins, int nativeLanguageId, int learningLanguageId,boolean isCsfSeen,long createdAt) {
        UserEarning earning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLanguageId, learningLanguageId);

        if (earning != null) {
            int oldCoins = earning.getCoinCount();
            earning.setCoinCount(coins);
            // An unchanged count keeps the stored createdAt and sync status, so writing the same
            // value again does not mark the row for another sync. isCsfSeen forces the reset
            // anyway.
            if(oldCoins != coins || isCsfSeen){
                earning.setCreatedAt(createdAt);
                earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            }
            return updateUserEarning(earning);
        } else {
            UserEarning.SyncStatus syncStatus = UserEarning.SyncStatus.NOT_SYNC_ED;
            // A new row is stored as already synced unless isCsfSeen is set.
            if(!isCsfSeen){
                syncStatus = UserEarning.SyncStatus.SYNC_ED;
            }

            earning = new UserEarning(userId, earnedVia, stringIdentifier, coins, nativeLanguageId, learningLanguageId,syncStatus);
            earning.setCreatedAt(createdAt);
            return addUserEarning(earning);
        }
    }

    /**
     * Returns the first row matching all six keys, or null when none matches or the query fails.
     * The distinct query may still yield several rows, and only the first is read.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int nativeLanguageId, int learningLanguageId, String stringIdentifier) {
        SQLiteDatabase database = getReadableDatabase();

        UserEarning earning = null;
        try {
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? and stringIdentifier=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(challengeNumber), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId), stringIdentifier};

            Cursor cursor = null;
            // The transaction wraps only the query call and ends before the cursor is read.
            database.beginTransaction();
            try {
                cursor = database.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            // If the query threw, cursor is null here. The close below then throws into the outer
            // catch, and the result stays null.
            if (cursor != null && cursor.moveToFirst()) {
                // An exception while reading the columns leaves this object partly filled, and it
                // is still returned.
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Returns every earning of the user across all sources and languages. No ordering is
     * requested. The list is empty when nothing matches or the query fails.
     */
    public ArrayList<UserEarning> getUserEarnings(String userId) {
        ArrayList<UserEarning> earnings = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        try {
            String selection = "userId=?";
            String[] selectionArgs = {userId};
            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            // A failure partway through the rows returns the earnings added before it.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    earnings.add(earning);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (SQLiteException e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
        return earnings;
    }

    /**
     * Same upsert rules as the string-identifier version, but keyed on challengeNumber. Both the
     * lookup and the write go through the given database.
     */
    public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coins, int nativeLanguageId, int learningLanguageId,boolean isCsfSeen,long createdAt, SQLiteDatabase writableDatabase) {
        UserEarning earning = getUserEarning(userId, earnedVia, challengeNumber, nativeLanguageId, learningLanguageId, writableDatabase);

        if (earning != null) {
            int oldCoins = earning.getCoinCount();
            earning.setCoinCount(coins);
            // As above, an unchanged count with isCsfSeen false keeps the stored createdAt and
            // sync status.
            if(oldCoins != coins || isCsfSeen){
                earning.setCreatedAt(createdAt);
                earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            }

            return updateUserEarning(earning, writableDatabase);
        } else {
            UserEarning.SyncStatus syncStatus = UserEarning.SyncStatus.NOT_SYNC_ED;
            if(!isCsfSeen){
                syncStatus = UserEarning.SyncStatus.SYNC_ED;
            }
            earning = new UserEarning(userId, earnedVia, challengeNumber, coins, nativeLanguageId, learningLanguageId, syncStatus);
            earning.setCreatedAt(createdAt);

            return addUserEarning(earning, writableDatabase);
        }
    }

    // The given database is not used here; lookup and write go through the helper's own database.
    public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coins, int nativeLanguageId, int learningLanguageId,boolean isCsfSeen,long createdAt, SQLiteDatabase writableDatabase) {
        UserEarning earning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLanguageId, learningLanguageId);

        if (earning != null) {
            int oldCoins = earning.getCoinCount();
            earning.setCoinCount(coins);
            if(oldCoins != coins || isCsfSeen){
                earning.setCreatedAt(createdAt);
                earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            }

            return updateUserEarning(earning);
        } else {
            UserEarning.SyncStatus syncStatus = UserEarning.SyncStatus.NOT_SYNC_ED;
            if(!isCsfSeen){
                syncStatus = UserEarning.SyncStatus.SYNC_ED;
            }
            earning = new UserEarning(userId, earnedVia, stringIdentifier, coins, nativeLanguageId, learningLanguageId, syncStatus);
            earning.setCreatedAt(createdAt);

            return addUserEarning(earning);
        }
    }

    /**
     * Matches on challengeNumber and ignores stringIdentifier. Rows that differ only in identifier
     * cannot be told apart here, and the first one returned wins.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();

        UserEarning earning = null;
        try {
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(challengeNumber), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Matches on stringIdentifier and ignores challengeNumber. Null is returned on no match or on
     * a failed query, as in the other lookups.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();

        UserEarning earning = null;
        try {
            String selection = "userId=? and earnedVia=? and stringIdentifier=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), stringIdentifier, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Runs the query and its short transaction on the caller's database. This method never closes
     * that database.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int nativeLanguageId, int learningLanguageId, SQLiteDatabase writableDatabase) {
        UserEarning earning = null;

        try {
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(challengeNumber), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            // If the caller already holds a transaction, this one nests inside it.
            writableDatabase.beginTransaction();
            try {
                cursor = writableDatabase.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                writableDatabase.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Same rules as the challengeNumber variant on the caller's database, keyed on
     * stringIdentifier instead.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int nativeLanguageId, int learningLanguageId, SQLiteDatabase writableDatabase) {
        UserEarning earning = null;

        try {
            String selection = "userId=? and earnedVia=? and stringIdentifier=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), stringIdentifier, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            writableDatabase.beginTransaction();
            try {
                cursor = writableDatabase.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                writableDatabase.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    // Sums the coins of all earnings with the given string identifier.
    public int getUserEarning(String userId, String stringIdentifier, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();
        int totalCoins = 0;
        try {
            String selection = "userId=? and stringIdentifier=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, stringIdentifier, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};
            String[] columns = {"coinsCount"};
            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", columns, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The value is read as text and parsed. A null or non-numeric value throws,
                    // and the empty catch below returns the sum reached so far, with no log.
                    String coinsCount = cursor.getString(cursor.getColumnIndex("coinsCount"));
                    totalCoins = totalCoins + Integer.valueOf(coinsCount);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return totalCoins;
    }

    // Counts the earnings made through the given source.
    public int getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();
        int totalCoins = 0;
        try {
            String selection = "userId=? and earnedVia=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    totalCoins += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return totalCoins;
    }

    // Counts the earnings made through any of the given sources.
    public int getUserEarning(String userId, UserEarning.EarnedVia[] earnedVia, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();
        int totalCoins = 0;
        String query = "";
        // A null array throws here, outside the try. An empty array still leaves one earnedVia
        // placeholder with no value. The query then fails, the cursor stays null and 0 is
        // returned.
        for(int i = 0;i < earnedVia.length - 1 ; i++){
            query += "earnedVia=? or ";
        }
        query += "earnedVia=? )";
        try {
            String selection = "userId=? and nativeLangId=? and learningLangId=? and ("+query;
            String[] selectionArgs = {userId, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};


            // Arguments must follow the placeholder order: the three fixed values first, then the
            // sources in array order. That gives 3 + earnedVia.length entries.
            String[] sel = new String[selectionArgs.length + earnedVia.length];
            // These logs run whether or not CAUtility.isDebugModeOn is set.
            Log.d("CSFActivityArg","length "+earnedVia.length +":"+sel.length);
            sel[0] = selectionArgs[0];
            sel[1] = selectionArgs[1];
            sel[2] = selectionArgs[2];
            for(int i = 3; i < sel.length ; i++){
                Log.d("CSFActivityArg",i+"i is "+earnedVia[i-3].toString());
                sel[i] = earnedVia[i-3].toString();
            }
            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", null, selection, sel, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("CSFActivityArg","Cathcc 22 ");
                CAUtility.printStackTrace(e);
            } finally {
                database.endTransaction();
            }

            // Each row counts once, so a source listed twice in the array does not double the
            // result.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    totalCoins += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("CSFActivityArg","Cathcc ");
            CAUtility.printStackTrace(e);
        }
        return totalCoins;
    }

    /**
     * Holds either the lesson, sangria, taco and conversation group, or a snippet alone, depending
     * on the constructor used. The fields the chosen constructor does not set stay null.
     */
    public static class LevelContent {
        public Lesson lesson;
        public SangriaContent sangria;
        public TacoContent taco;
        public JSONObject conversation;
        public Snippet snippet;

        public LevelContent(Lesson lesson, SangriaContent sangria, TacoContent taco, JSONObject conversation) {
            this.lesson = lesson;
            this.sangria = sangria;
            this.taco = taco;
            this.conversation = conversation;
        }

        public LevelContent(Snippet snippet) {
            this.snippet = snippet;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                if (lesson != null) {
                    json.put("lesson", lesson);
                }

                if (sangria != null) {
                    json.put("sangria", sangria);
                }

                if (taco != null) {
                    json.put("taco", taco);
                }

                if (conversation != null) {
                    json.put("conversation", conversation);
                }

                if (snippet != null) {
                    json.put("snippet", snippet);
                }
            } catch (Throwable throwable) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(throwable);
                }
            }
            return json.toString();
        }
    }

    public enum INSERT_STATUS {
        ALREADY_EXISTS,
        SUCCESS,
        ERROR
    }

    public enum UPDATE_STATUS {
        NOT_EXISTS,
        SUCCESS,
        ERROR
    }
}
