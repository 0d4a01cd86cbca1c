package com.SyleNex.database;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite helper whose reader methods wrap each query in a transaction and log caught exceptions
 * instead of throwing, returning whatever result was built so far.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Set by getUserWords and getUserWordsSpeakByScore while they load, and cleared when they
     * return normally. Because it is static, the flag is shared by every instance of this helper.
     */
    public static boolean dictionaryLoading;

    /**
     * context, defaults and fetchDataLocally are dereferenced by the word queries, so they must be
     * set before those queries run.
     */
    public Context context;
    public Defaults defaults;
    public FetchDataLocally fetchDataLocally;


    /**
     * Query to get the earnings of a user created on or after a given date.
     * Index 0 holds the summed coins, index 1 is 1 if any earning was found.
     */
    public int[] getUserEarningAfterDate(String userId, int nId, int b2b, long createdAt){
        Log.d("24Sept", "nId in userEarnings is "+ nId + " userId:  "+  userId + " ; " + createdAt);
        int userEarning = 0;
        boolean hasEarnedCoins = false;
        int [] userCoins = {0,0};
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();
            // Outside B2B, this matches rows for this native language, plus rows stored with
            // nativeLangId -1 that were earned via QUIZ_RESPONSE.
            String selection = "createdAt>=? and userId=? and (nativeLangId=? or (nativeLangId=?  and earnedVia=?))";
            String[] selectionArgs = {String.valueOf(createdAt), userId, String.valueOf(nId), String.valueOf(-1), "QUIZ_RESPONSE"};
            Log.d("24Sept", "900");
            if(b2b!=0){//b2b
                Log.d("24Sept", "b2b ahi");
                // B2B mode ignores nId. In LIKE, "_" matches any single character, so this matches
                // earnedVia values that contain "B2B" with at least one character before it.
                selection = "userId=? and createdAt>=? and earnedVia LIKE ?";
                selectionArgs = new String[]{userId, String.valueOf(createdAt), "%_B2B%" };
            }
            Log.d("24Sept", "901");
            Cursor cursor = db.query("USER_EARNINGS", null, selection, selectionArgs , null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Log.d("24Sept", "902");
                    int coins = cursor.getInt(cursor.getColumnIndex("coinsCount"));
                    Log.d("24Sept", "903");
                    long earnedAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
                    Log.d("24Sept", "904");
                    int quest = cursor.getInt(cursor.getColumnIndex("challengeNumber"));
                    Log.d("24Sept", "905");
                    String topic = cursor.getString(cursor.getColumnIndex("stringIdentifier"));
                    Log.d("24Sept", "906");
                    String earnedVia = cursor.getString(cursor.getColumnIndex("earnedVia"));
                    Log.d("24Sept","coiin is "+coins + " ; "+earnedAt + " ; "+quest + " ; "+topic +" ; "+earnedVia);

                    // Only positive amounts are summed, but zero or negative rows still set the
                    // found flag at index 1. Rows of 5, -3 and 2 give {7, 1}, and no rows give {0,
                    // 0}.
                    if(coins>0) {
                        userEarning+=coins;
                    }
                    hasEarnedCoins = true;
                    userCoins[1] = 1;
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
        Log.d("24Sept", "907");

        if(hasEarnedCoins){
            userCoins[0] = userEarning;
        }

        Log.d("B2BRankNewLogic", "userCoins is "+userCoins);
        return userCoins;
    }

    public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int nativeLanguageId, int learningLanguageId, int challengeNumber) {
        // -1 marks that no earning row was found, keeping it apart from a stored count of 0.
        int coins = -1;
        UserEarning earning = getUserEarning(userId, earnedVia, nativeLanguageId, learningLanguageId, challengeNumber);
        Log.i("CoinsIssue", "got: " + earning);
        if (earning != null) {
            coins = earning.getCoinCount();
        }

        return coins;
    }

    /**
     * Newest first by id. If an exception occurs, the rows read so far are returned.
     */
    public ArrayList<UserEarning> getUserEarnings(String userId, UserEarning.EarnedVia earnedVia) {
        ArrayList<UserEarning> list = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String selection = "userId=? and earnedVia=?";
            String[] selectionArgs = {userId, earnedVia.toString()};
            String orderBy = "id desc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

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

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }


    /**
     * Returns the number of matching rows, or 0 if the query fails.
     */
    public int getUserEarningsCompleted(String userId, UserEarning.EarnedVia earnedVia) {
        int count = 0;

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String selection = "userId=? and earnedVia=?";
            String[] selectionArgs = {userId, earnedVia.toString()};
            String orderBy = "createdAt asc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                count = cursor.getCount();
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            cursor.close();
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return count;
    }

    /**
     * Newest first by id. Only SQLiteException is caught, and any rows read before it stay in the
     * list.
     */
    public ArrayList<UserEarning> getUserEarningsForLanguage(String userId, UserEarning.EarnedVia earnedVia, int nativeLanguageId) {
        ArrayList<UserEarning> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();

            Cursor cursor = db.query("USER_EARNINGS", null, "userId=? and earnedVia=? and nativeLangId=?", new String[]{userId, earnedVia.toString(), String.valueOf(nativeLanguageId)}, null, null, "id desc", null);

            if (cursor.moveToFirst()) {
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

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } finally {
            db.endTransaction();
        }

        return list;
    }

    /**
     * Returns every earning of the user, oldest first by createdAt.
     */
    public ArrayList<UserEarning> getUserEarningsOrdered(String userId) {
        ArrayList<UserEarning> list = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String whereClause = "userId=?";
            String[] whereArgs = new String[]{userId};
            String orderBy = "createdAt asc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, whereClause, whereArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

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

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Same filter as getUserEarnings, but ordered oldest first by createdAt.
     */
    public ArrayList<UserEarning> getUserEarningsSorted(String userId, UserEarning.EarnedVia earnedVia) {
        ArrayList<UserEarning> list = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String selection = "userId=? and earnedVia=?";
            String[] selectionArgs = {userId, earnedVia.toString()};
            String orderBy = "createdAt asc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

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

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Returns NOT_SYNC_ED earnings, newest first. Any exception, including a database that cannot
     * be opened, is caught and the rows collected so far are returned.
     */
    public ArrayList<UserEarning> getUserEarningsToBeSynced() {
        ArrayList<UserEarning> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selection = "syncStatus=? and userId!=?";
            // Rows whose userId equals this fixed value are never returned for syncing.
            String[] selectionArgs = {String.valueOf(UserEarning.SyncStatus.NOT_SYNC_ED), "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"};
            String orderBy = "createdAt desc";
            Cursor cursor = null;
            db.beginTransaction();
            try {
                // No columns are listed, so distinct applies to all of them. Only rows that are
                // identical in every column collapse into one.
                cursor = db.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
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

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteCantOpenDatabaseException ex) {
            if (CAUtility.isDebugModeOn) {
                ex.printStackTrace();
            }
        } catch (SQLiteException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Returns word and meaning pairs for the current fromLanguage and toLanguage, with the score
     * stored as a string.
     */
    public JSONArray getUserWords() {
        // Stays true while the word list is built.
        dictionaryLoading = true;

        JSONArray words = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        try {

            String whereClause = "select distinct(id), word, translatedWord, romanizedWord, wordScore, isFaviorate, clickCount from UserWord where fromLanguage=? and toLanguage=? order by translatedWord desc";
            String[] whereArgs = new String[]{defaults.fromLanguage, defaults.toLanguage};
            Cursor cursor = null;
            db.beginTransaction();

            try {
                cursor = db.rawQuery(whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            // The query sorts by translatedWord descending and this loop walks from the last row
            // back, so the array comes out in ascending translatedWord order.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("word", cursor.getString(1));
                        object.put("meaning", cursor.getString(2));
                        // Column indexes follow the select list: 1 is word, 2 is translatedWord
                        // and 4 is wordScore.
                        object.put("score", cursor.getString(4));
                        words.put(object);
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }

                } while (cursor.moveToPrevious());
            }

            if(cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on normal return and after any Exception caught above.
        dictionaryLoading = false;
        return words;
    }

    /**
     * Returns up to count words, lowest wordScore first, then spellathon words from stored
     * content. Each entry carries an "otherOption" string of alternatives.
     */
    public JSONArray getUserWordsSpeakByScore(int count) {
        dictionaryLoading = true;

        JSONArray words = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        try {

            String whereClause = "select distinct(id), word, translatedWord, romanizedWord, isFaviorate, clickCount from UserWord where fromLanguage=? and toLanguage=? order by wordScore asc";
            String[] whereArgs = new String[]{defaults.fromLanguage, defaults.toLanguage};
            Cursor cursor = null;
            db.beginTransaction();
            try {
                cursor = db.rawQuery(whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            JSONObject dataJsonObject = null;
            JSONArray dataJsonArray = null;
            // dataJsonArray comes from the "data" array of this locally fetched response. It
            // supplies the alternative options that are looked up by Word below.
            String response = fetchDataLocally.getAnserAlike(context, defaults.fromLanguage, defaults.toLanguage);
            try {
                dataJsonObject = new JSONObject(response);
                dataJsonArray = dataJsonObject.getJSONArray("data");
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            int i = 0;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        // This select list has no wordScore, so index 2 is translatedWord. Rows
                        // are sorted by score but not returned with it.
                        if (cursor.getString(2).length() <= 3) {
                            // In a do-while, continue jumps to the moveToNext() check, so a
                            // skipped row still advances the cursor. Meanings of three characters
                            // or fewer are dropped and do not count toward the limit.
                            continue;
                        }
                        JSONObject object = new JSONObject();
                        object.put("word", cursor.getString(1));
                        object.put("meaning", cursor.getString(2));
                        object.put("sc", "");
                        object.put("sm", "");
                        object.put("phonetics", "");
                        StringBuilder otherOptions = new StringBuilder();
                        for(int ii=0;ii<dataJsonArray.length();ii++){
                            if(dataJsonArray.getJSONObject(ii).getString("Word").equalsIgnoreCase(cursor.getString(2))){
                                for (int j = 0; j < dataJsonArray.getJSONObject(ii).getJSONArray("OtherOptions").length(); j++) {
                                    otherOptions.append(dataJsonArray.getJSONObject(ii).getJSONArray("OtherOptions").getString(j)).append("*&");
                                }
                            }
                        }
                        // Options from every case-insensitive match on "Word" come first, each
                        // followed by "*&", and the meaning itself goes last. Options ["a","b"]
                        // with meaning "cat" give "a*&b*&cat".
                        otherOptions.append(cursor.getString(2));
                        object.put("otherOption", otherOptions.toString());
                        words.put(object);
                        i++;
                        // i is at least 1 here, so a count of zero or less is never matched and
                        // every qualifying row is taken.
                        if (i == count) {
                            break;
                        }
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                } while (cursor.moveToNext());// rows come in ascending score order
            }

            if (cursor != null)
                cursor.close();


            try {
                TacoContent tacoContent = TacoContent.get(1, 0, db);
                JSONObject jsonObject = new JSONObject();
                // When no content is found, the object stays empty and getString throws. The catch
                // below then ends the method with no spellathon words added.
                if (tacoContent != null) {
                    jsonObject = new JSONObject(tacoContent.getContent());
                }
                // split() takes a regex, so the caret is escaped. The string alternates meaning
                // and word: "m1^w1^m2^w2" gives word w1 with meaning m1, then word w2 with meaning
                // m2. The length / 2 bound skips an unpaired trailing entry.
                String[] spellathonWords = jsonObject.getString("SpellathonWords").split("\\^");
                for (int jj = 0; jj < spellathonWords.length / 2; jj++) {
                    JSONObject object = new JSONObject();
                    object.put("word", spellathonWords[2 * jj + 1]);
                    object.put("meaning", spellathonWords[2 * jj]);
                    object.put("sc", "");
                    object.put("sm", "");
                    object.put("phonetics", "");
                    String otherOptions = "";
                    for (int jk = 0; jk < dataJsonArray.length(); jk++) {
                        if (dataJsonArray.getJSONObject(jk).getString("Word").equalsIgnoreCase(spellathonWords[2 * jj])) {
                            for (int k = 0; k < dataJsonArray.getJSONObject(jk).getJSONArray("OtherOptions").length(); k++) {
                                otherOptions = otherOptions + dataJsonArray.getJSONObject(jk).getJSONArray("OtherOptions").getString(k) + "*&";
                            }
                        }
                    }
                    otherOptions += spellathonWords[2 * jj];
                    object.put("otherOption", otherOptions);
                    words.put(object);
                    // i carries over from the cursor loop, so this break fires only when the
                    // combined count from both sources equals count exactly.
                    i++;
                    if (i == count) {
                        break;
                    }
                }
            }catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        dictionaryLoading = false;
        return words;
    }


}
