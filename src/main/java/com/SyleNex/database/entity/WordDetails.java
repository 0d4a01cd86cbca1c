/*
 * Stores and loads vocabulary words for spaced review in the SQLite table "wordDetails". Each row
 * is scoped by deck name and by a language taken from the current default "from" language. Rows
 * are read into objects by getWordObject and written back through getValues. The ordered queries
 * compute a recall probability of 2^(-days since last seen / halfLife) for each word, so review
 * logic can pick the words most likely to be forgotten. Objects can also be passed between Android
 * components as a Parcelable, which needs writeToParcel and the Parcel constructor to keep the
 * same field order.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;
import java.util.Calendar;

public class WordDetails implements Parcelable {
    /**
     * Values for the status column; getAllUnSync selects rows still marked NOT_SYNCED.
     */
    public static int NOT_SYNCED = 0;
    public static int SYNCED = 1;
    public static int SYNCING = 2;

    /**
     * Built once, when the class is first initialised, from the default language at that moment,
     * so rows that exist when the column is added get that language as their value.
     */
    public static final String languageColumnSql = "ALTER TABLE wordDetails ADD COLUMN language TEXT DEFAULT " + Defaults.getInstance(CAApplication.getApplication()).fromLanguage.toLowerCase();

    public String wordId;
    public String word;
    public String wordMeaning;
    public String wordDetails;
    public String confusedWord;
    public String deckName;
    public int level;
    public String lastSeen;
    public String type;
    /**
     * Holds one of the NOT_SYNCED, SYNCED or SYNCING values declared above.
     */
    public int status; // 0 - not synced, 1 - Synced
    public String data;
    public int rightCount;
    public int wrongCount;
    /**
     * Read as the divisor in delta/halfLife, so it must stay non-zero for the computed
     * probabilities to be finite.
     */
    public double halfLife = 1.0;
    public String lessonNumber;
    public double lastSeenValue; // In milli seconds
    public String language;
    /**
     * A "$"-separated list of lesson numbers that getAllNew(deckName, lesson) searches; a lone "$"
     * means no shared lessons.
     */
    public String commonLesson = "$";

    /**
     * delta, deltaOverHalfLife and prob are not table columns: the ordered queries fill them in,
     * getValues never writes them, and only the parcel carries them.
     */
    public double delta;
    public double deltaOverHalfLife;
    public double prob;

    public WordDetails() {

    }

    // Added 1 to denote that this is a new word
    public int isNewWord = 1;


    /**
     * Expects the cursor to be positioned on a row that includes every named column, as the
     * queries here do by passing a null projection. Fields with no column (data, isNewWord and the
     * computed delta, deltaOverHalfLife and prob) keep their defaults, so isNewWord stays 1.
     */
    public static WordDetails getWordObject(Cursor result) {
        WordDetails wordDetails = new WordDetails();
        wordDetails.word = result.getString(result.getColumnIndex("word"));
        wordDetails.wordDetails = result.getString(result.getColumnIndex("wordDetails"));
        wordDetails.wordId = result.getString(result.getColumnIndex("_id"));
        wordDetails.wordMeaning = result.getString(result.getColumnIndex("wordMeaning"));
        wordDetails.confusedWord = result.getString(result.getColumnIndex("confusedWords"));
        wordDetails.deckName = result.getString(result.getColumnIndex("deckName"));
        wordDetails.level = result.getInt(result.getColumnIndex("level"));
        wordDetails.lastSeen = result.getString(result.getColumnIndex("lastSeen"));
        wordDetails.type = result.getString(result.getColumnIndex("type"));
        wordDetails.status = result.getInt(result.getColumnIndex("status"));
        wordDetails.rightCount = result.getInt(result.getColumnIndex("rightCount"));
        wordDetails.wrongCount = result.getInt(result.getColumnIndex("wrongCount"));
        wordDetails.halfLife = result.getDouble(result.getColumnIndex("halfLife"));
        wordDetails.lessonNumber = result.getString(result.getColumnIndex("lessonNumber"));
        wordDetails.lastSeenValue = result.getDouble(result.getColumnIndex("lastSeenValue"));
        wordDetails.language = result.getString(result.getColumnIndex("language"));
        wordDetails.commonLesson = result.getString(result.getColumnIndex("commonLesson"));
        return wordDetails;
    }

    /**
     * Leaves out _id, so an insert gets a row id from the database and an update never changes the
     * key. data, isNewWord and the computed fields are not stored.
     */
    public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("wordMeaning", wordMeaning);
        values.put("wordDetails", wordDetails);
        values.put("confusedWords", confusedWord);
        values.put("deckName", deckName);
        values.put("level", level);
        values.put("lastSeen", lastSeen);
        values.put("type", type);
        values.put("status", status);
        values.put("rightCount", rightCount);
        values.put("wrongCount", wrongCount);
        values.put("halfLife", halfLife);
        values.put("lessonNumber", lessonNumber);
        values.put("lastSeenValue", lastSeenValue);
        values.put("language", language);
        values.put("commonLesson", commonLesson);
        return values;
    }

    /**
     * The column set must stay in step with getWordObject and getValues, since both read or write
     * these columns by name.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder createString = new StringBuilder("CREATE TABLE ");
        createString.append("wordDetails");
        createString.append("(");
        createString.append("_id INTEGER PRIMARY KEY");
        createString.append(",word TEXT");
        createString.append(",wordDetails TEXT");
        createString.append(",confusedWords TEXT");
        createString.append(",deckName TEXT");
        createString.append(",level INTEGER");
        createString.append(",lastSeen TEXT");
        createString.append(",type TEXT");
        createString.append(",status INTEGER");
        createString.append(",rightCount INTEGER");
        createString.append(",lessonNumber TEXT");
        createString.append(",wrongCount INTEGER");
        createString.append(",halfLife REAL");
        createString.append(",lastSeenValue REAL");
        createString.append(",language TEXT");
        createString.append(",commonLesson TEXT");
        createString.append(",wordMeaning TEXT)");

        db.execSQL(createString.toString());
    }

    /**
     * Versions up to 74 drop the table and rebuild it, which discards every stored word. Versions
     * 75 to 77 add language and commonLesson, and versions below 95 add commonLesson. Any
     * exception from these statements is swallowed and is only printed in debug mode, so the
     * upgrade itself never fails from here.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (oldVersion <= 74) {
                db.execSQL("DROP TABLE IF EXISTS wordDetails");
                onCreate(db);
            }
            if (oldVersion > 74 && oldVersion <= 77) {
                db.execSQL(languageColumnSql);
                db.execSQL("ALTER TABLE wordDetails ADD COLUMN commonLesson TEXT DEFAULT '$'");
            }
            if (oldVersion < 95){
                db.execSQL("ALTER TABLE wordDetails ADD COLUMN commonLesson TEXT DEFAULT '$'");
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Replaces the object's language with the current default before inserting, so the caller's
     * value is ignored. Returns the new row id, or -1 when the insert is ignored on conflict or
     * throws.
     */
    public static long addWord(WordDetails wordDetails) {
        CAApplication application = CAApplication.getApplication();
        wordDetails.language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getWritableDatabase();
        long result = -1;

        try {
            result = db.insertWithOnConflict("wordDetails", null, wordDetails.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes only the deck's rows for the current language; the same deck name in other languages
     * is kept.
     */
    public static void deleteAllWord(String deckName) {
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getWritableDatabase();
        db.delete("wordDetails", "deckName=? and language=?", new String[]{deckName, language});
    }

    /**
     * The single argument is matched against both the word text and the _id column, so either a
     * word or an id string finds the row. Only the first row is returned, and the result is null
     * when nothing matches.
     */
    public static WordDetails get(String id) {
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();
        WordDetails wordDetails = null;

        Cursor result = db.query("wordDetails", null, "(word=? or _id=?) and language=?", new String[]{id, id, language}, null, null, null );
        if(result.moveToFirst()) {
            wordDetails = getWordObject(result);
        }
        result.close();
        return wordDetails;
    }

    public static ArrayList<WordDetails> getAll() {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();

        // lastSeen is a TEXT column, so ties on level are broken by string order of lastSeen, not
        // by numeric time.
        Cursor result = db.query("wordDetails", null, "language=?", new String[]{language}, null, null, "level DESC, lastSeen DESC");
        if(result.moveToFirst()) {
            do {
                wordDetailList.add(getWordObject(result));
            } while(result.moveToNext());
        }
        result.close();
        return wordDetailList;
    }

    /**
     * Returns every word in the deck for the current language, in no requested order; an exception
     * ends the loop and returns whatever rows were already collected.
     */
    public static ArrayList<WordDetails> getAllNew(String deckName) {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();

        db.beginTransaction();
        try {

            Cursor result = db.query("wordDetails", null, "deckName=? and language=?", new String[]{deckName, language}, null, null, null);
            if (result.moveToFirst()) {
                do {
                    wordDetailList.add(getWordObject(result));
                } while (result.moveToNext());
            }
            result.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return wordDetailList;
    }

    /**
     * Fills in delta, deltaOverHalfLife and prob for up to 200 words of the deck, putting first
     * the words with the highest elapsed time relative to halfLife.
     */
    public static ArrayList<WordDetails> getAllNewOrdered(String deckName) {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();

        db.beginTransaction();
        try {
            // Taken once, so every row in this call is measured against the same moment.
            double currentTime = System.currentTimeMillis();

            // Every step of the sort expression scales the elapsed time by a positive constant
            // before dividing by halfLife, so descending order is the same as descending
            // delta/halfLife, which is ascending prob. The LIMIT of "200" caps the list.
            Cursor result = db.query("wordDetails", null, "deckName=? and language=?", new String[]{deckName, language}, null, null, "((" + currentTime + "-lastSeenValue)/24*60*60*1000)/halfLife DESC", "200");
            if (result.moveToFirst()) {
                do {
                    WordDetails wordDetails = getWordObject(result);
                    // Days since last seen, e.g. 259,200,000 ms ago gives 259200000 / 86400000 = 3
                    // days.
                    double lastSeenSinceDays = (currentTime-wordDetails.lastSeenValue)/(24*60*60*1000);
                    wordDetails.delta = lastSeenSinceDays;
                    wordDetails.deltaOverHalfLife = lastSeenSinceDays/wordDetails.halfLife;
                    // With 3 days elapsed and halfLife 1.5, deltaOverHalfLife is 2 and prob is
                    // 2^-2 = 0.25; prob halves each time another halfLife passes.
                    wordDetails.prob = Math.pow(2, -lastSeenSinceDays/wordDetails.halfLife);
                    wordDetailList.add(wordDetails);
                } while (result.moveToNext());
            }
            result.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return wordDetailList;
    }

    /**
     * Same query and computation as getAllNewOrdered, but keeps only words whose probability is
     * below the threshold. When the query returns 10 rows or fewer, the list stays empty.
     */
    public static ArrayList<WordDetails> getAllNewOrderedWithProb(String deckName, float prob) {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();

        db.beginTransaction();
        try {
            double currentTime = System.currentTimeMillis();

            Cursor result = db.query("wordDetails", null, "deckName=? and language=?", new String[]{deckName, language}, null, null, "((" + currentTime + "-lastSeenValue)/24*60*60*1000)/halfLife DESC", "200");
            Log.d("NextLogicRevampMemo", "count is " + result.getCount());
            // getCount is checked first, so a deck of exactly 10 words also yields an empty list.
            if (result.getCount() > 10 && result.moveToFirst()) {
                do {
                    WordDetails wordDetails = getWordObject(result);
                    double lastSeenSinceDays = (currentTime-wordDetails.lastSeenValue)/(24*60*60*1000);
                    wordDetails.delta = lastSeenSinceDays;
                    wordDetails.deltaOverHalfLife = lastSeenSinceDays/wordDetails.halfLife;
                    wordDetails.prob = Math.pow(2, -lastSeenSinceDays/wordDetails.halfLife);
                    Log.d("NextewLogicRevampMemo", "wordDetails.prob is " + wordDetails.prob);
                    // Rows arrive in ascending prob order, so the first word with prob of at least
                    // the given threshold means every later row is at least as high. Stopping here
                    // keeps only words below the threshold.
                    if(wordDetails.prob < prob) {
                        wordDetailList.add(wordDetails);
                    } else {
                        break;
                    }
                } while (result.moveToNext());
            }
            result.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        Log.d("NextLogicRevampMemo", "list is " + wordDetailList);
        return wordDetailList;
    }

    /**
     * from and to are bound as strings and bound halfLife: with "2" and "4" the range is 2 <
     * halfLife <= 4. When they are equal, ignoring case, only the lower bound is kept, so "8" and
     * "8" means halfLife > 8. Results are sorted by word, with probability fields filled in.
     */
    public static ArrayList<WordDetails> getAllNew(String deckName, String from, String to) {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();
        String whereClause = "language=? and deckName=? and halfLife >? and halfLife <=?";
        String[] selectionArgs = new String[]{language, deckName, from, to};
        if (from.equalsIgnoreCase(to)) {
            whereClause = "language=? and deckName=? and halfLife >?";
            selectionArgs = new String[]{language, deckName, from};
        }

        db.beginTransaction();
        try {
            // A long here, while the other ordered queries use a double; the subtraction below
            // still produces a double because lastSeenValue is one.
            long currentTime = System.currentTimeMillis();

            Cursor result = db.query("wordDetails", null, whereClause, selectionArgs, null, null, "word ASC");
            if (result.moveToFirst()) {
                do {
                    WordDetails wordDetails = getWordObject(result);
                    double lastSeenSinceDays = (currentTime-wordDetails.lastSeenValue)/(24*60*60*1000);
                    wordDetails.delta = lastSeenSinceDays;
                    wordDetails.deltaOverHalfLife = lastSeenSinceDays/wordDetails.halfLife;
                    wordDetails.prob = Math.pow(2, -lastSeenSinceDays/wordDetails.halfLife);
                    wordDetailList.add(wordDetails);
                } while (result.moveToNext());
            }
            result.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return wordDetailList;
    }

    /**
     * A word belongs to the lesson either through its own lessonNumber or through its commonLesson
     * list.
     */
    public static ArrayList<WordDetails> getAllNew(String deckName, int lesson) {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();

        db.beginTransaction();
        try {
            // Matches words whose "$"-separated commonLesson list contains the lesson
            String commonLessonPattern = "%$" + lesson + "$%";
            Cursor result = db.query("wordDetails", null,
                    "deckName=? and " +
                            "language=? and " +
                            "(commonLesson LIKE ? or " +
                            "lessonNumber=?)",
                    new String[]{deckName, language, commonLessonPattern, lesson+""},
                    null, null, null);
            if (result.moveToFirst()) {
                do {
                    WordDetails wordDetails = getWordObject(result);
                    wordDetailList.add(wordDetails);
                } while (result.moveToNext());
            }
            result.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return wordDetailList;
    }

    /**
     * Returns at most 25 words of the deck that were answered exactly once (one right and no
     * wrong, or no right and one wrong) and last seen within the past seven days, newest first.
     * When there is no application object, it returns an empty list without touching the database.
     */
    public static ArrayList<WordDetails> getAllNewWordList(String deckName) {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();
        CAApplication application = CAApplication.getApplication();

        if (application == null) {
            return wordDetailList;
        }

        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();
        try {

            String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -7);    // a week before
            // The argument order matches the placeholders below: language, deck, the two count
            // pairs, then the cut-off time in epoch milliseconds.
            String[] selectionArgs = new String[]{language, deckName,
                    "1", "0",
                    "0", "1",
                    c.getTime().getTime() + ""
            };

            db.beginTransaction();
            Cursor result = db.query("wordDetails", null, "language=? and deckName=? and ((rightCount" +
                    "=? and wrongCount=? ) or (rightCount" +
                    "=? and wrongCount=? )) and lastSeenValue>=?", selectionArgs, null, null, "lastSeenValue DESC", "25");
            if (result.moveToFirst()) {
                do {
                    WordDetails wordDetails = getWordObject(result);
                    wordDetailList.add(wordDetails);
                } while (result.moveToNext());
            }
            result.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return wordDetailList;
    }

    /**
     * Returns true only when the deck has at least 10 words in the current language; fewer words,
     * or any exception, give false.
     */
    public static boolean isListExits(String deckName) {
        boolean isListExits = false;
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();

        db.beginTransaction();
        try {
            Cursor result = db.query("wordDetails", null, "deckName=? and language=?", new String[]{deckName, language}, null, null, null);
            if (result.moveToFirst()) {
                if (result.getCount() >= 10) {
                    isListExits = true;
                }
            }
            result.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return isListExits;
    }

    /**
     * Unlike the other queries, this one does not filter by language, so unsynced words from every
     * language are returned.
     */
    public static ArrayList<WordDetails> getAllUnSync() {
        ArrayList<WordDetails> wordDetailList = new ArrayList<>();

        try {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface di = new DatabaseInterface(application);
            SQLiteDatabase db = di.getReadableDatabase();
            Cursor result = db.query("wordDetails", null, "status=?", new String[]{NOT_SYNCED+""}, null, null, "level DESC, lastSeen DESC");
            if(result.moveToFirst()) {
                do {
                    wordDetailList.add(getWordObject(result));
                } while(result.moveToNext());
            }
            result.close();
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return wordDetailList;
    }

    /**
     * Matches on word and the current language only, so every deck holding that word in this
     * language receives the same values, including deckName.
     */
    public static void update(WordDetails wordDetails) {
        CAApplication application = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(application);
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        SQLiteDatabase database = databaseInterface.getReadableDatabase();

        database.beginTransaction();
        try {
            database.update("wordDetails", wordDetails.getValues(), "word=? and language=?", new String[]{wordDetails.word, language});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches on word, the object's own deckName and the object's own language rather than the
     * current default, so only that one deck's entry changes.
     */
    public static void updateRevision(WordDetails wordDetails) {
        CAApplication application = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(application);
        SQLiteDatabase database = databaseInterface.getWritableDatabase();

        database.beginTransaction();
        try {
            database.update("wordDetails", wordDetails.getValues(), "word=? and deckName=? and language=?", new String[]{wordDetails.word, wordDetails.deckName, wordDetails.language});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Two words are equal when this word matches the other's word or the other's wordId, ignoring
     * case. This lets a list lookup match either by text or by id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) return true;
        if (!(o instanceof WordDetails)) {
            return false;
        }

        WordDetails otherWord = (WordDetails) o;
        return (word.equalsIgnoreCase(otherWord.word) || word.equalsIgnoreCase(otherWord.wordId));
    }

    @Override
    public int hashCode() {
        // Constant, because equals ignores case and can match this word against another
        // object's wordId.
        return 0;
    }

    @Override
    public String toString() {
        return "Word: " + word +
                " , isNewWord: " + isNewWord +
                " , halfLife: " + halfLife +
                ", LastSeen: " + lastSeen +
                " , rightCount: " + rightCount +
                " , wrongCount: " + wrongCount +
                " ,delta: " + delta +
                ", delta/halfLife = " + deltaOverHalfLife +
                " , prob: " + prob +
                " ,lessonNumber: "+lessonNumber +
                ", commonLesson :" + commonLesson;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly; isNewWord
     * is not written, so a word read from a parcel always comes back with isNewWord set to 1.
     */
    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(wordId);
        out.writeString(word);
        out.writeString(wordMeaning);
        out.writeString(wordDetails);
        out.writeString(confusedWord);
        out.writeString(deckName);
        out.writeInt(level);
        out.writeString(lastSeen);
        out.writeString(type);
        out.writeInt(status);
        out.writeString(data);
        out.writeInt(rightCount);
        out.writeInt(wrongCount);
        out.writeDouble(halfLife);
        out.writeDouble(deltaOverHalfLife);
        out.writeDouble(delta);
        out.writeDouble(prob);
        out.writeString(lessonNumber);
        out.writeDouble(lastSeenValue);
        out.writeString(language);
        out.writeString(commonLesson);
    }

    /**
     * Needed by the Android Parcelable contract to rebuild objects from a parcel and to create
     * typed arrays.
     */
    public static final Parcelable.Creator<WordDetails> CREATOR = new Parcelable.Creator<WordDetails>() {
        @Override
        public WordDetails createFromParcel(Parcel in) {
            return new WordDetails(in);
        }

        @Override
        public WordDetails[] newArray(int size) {
            return new WordDetails[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; moving either side alone shifts
     * every later field.
     */
    public WordDetails(Parcel in){
        wordId = in.readString();
        word = in.readString();
        wordMeaning = in.readString();
        wordDetails = in.readString();
        confusedWord = in.readString();
        deckName = in.readString();
        level = in.readInt();
        lastSeen = in.readString();
        type = in.readString();
        status = in.readInt();
        data = in.readString();
        rightCount = in.readInt();
        wrongCount = in.readInt();
        halfLife = in.readDouble();
        deltaOverHalfLife = in.readDouble();
        delta = in.readDouble();
        prob = in.readDouble();
        lessonNumber = in.readString();
        lastSeenValue = in.readDouble();
        language = in.readString();
        commonLesson = in.readString();
    }




    /**
     * Lets a caller reuse an open database handle, for example inside its own transaction; a null
     * handle falls back to a new writable one. It uses a plain insert rather than
     * ignore-on-conflict, and it also overwrites language with the current default.
     */
    public static long addWord(WordDetails wordDetails, SQLiteDatabase db) {
        CAApplication application = CAApplication.getApplication();
        wordDetails.language = Defaults.getInstance(application).fromLanguage.toLowerCase();
        if (db == null) {
            DatabaseInterface di = new DatabaseInterface(application);
            db = di.getWritableDatabase();
        }
        long result = -1;

        try {
            result = db.insert("wordDetails", null, wordDetails.getValues());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks up a word in a deck by trying the text as an _id, as given, with common endings added,
     * and with one ending removed. The first matching row is returned, and no ordering is
     * requested when several match; the result is null when nothing matches or the query throws.
     */
    public static WordDetails get(String word, String deckName) {
        CAApplication application = CAApplication.getApplication();
        String language = Defaults.getInstance(application).fromLanguage.toLowerCase();

        String singularWord = word;

        // "is" is skipped because stripping its trailing "s" would search for "i".
        if (!word.equalsIgnoreCase("is")) {
            // Any word ending in "s" is handled in this branch: "cats" becomes "cat" and "boxes"
            // becomes "boxe". index > 0 keeps a lone "s" unchanged.
            if (word.endsWith("s") && !word.endsWith("'s")) {
                int index = word.lastIndexOf("s");
                if (index != -1 && index > 0) {
                    singularWord = word.substring(0, index);
                }
            } else if (word.endsWith("es")) {
                int index = word.lastIndexOf("es");
                if (index != -1 && index > 0) {
                    singularWord = word.substring(0, index);
                }
            } else if (word.endsWith("ing")) {
                int index = word.lastIndexOf("ing");
                if (index != -1 && index > 0) {
                    singularWord = word.substring(0, index);
                }
            } else if (word.contains("'s")) {
                singularWord = word.replace("'s", "");
            }
        }
        // Forms built by adding endings, e.g. "cat" also tries "cats", "cates", "cating" and
        // "cat's".
        String pluralWord1 = word + "s";
        String pluralWord2 = word + "es";
        String pluralWord3 = word + "ing";
        String pluralWord4 = word + "'s";
        // A word ending in "es" is also tried with both letters removed.
        String singularWord2 = (word.endsWith("es") && word.length() > 2) ? word.substring(0, word.length() - 2) : singularWord;

        String where = "(" +
                "_id=? or " +
                "word=? or " +
                "word=? or " +
                "word=? or " +
                "word=? or " +
                "word=? or " +
                "word=? or " +
                "word=?" +
                ")" +" and " +
                "deckName=? and " +
                "language=?";

        // The order must follow the placeholders in where: the raw text fills both the _id and the
        // first word slot, the four added forms and two stems follow, then deck and language.
        String[] whereParam = new String[]{word, word, pluralWord1, pluralWord2, pluralWord3, pluralWord4, singularWord, singularWord2, deckName, language};

        DatabaseInterface di = new DatabaseInterface(application);
        SQLiteDatabase db = di.getReadableDatabase();
        WordDetails wordDetails = null;

        try {
            Cursor result = db.query("wordDetails",
                    null,
                    where,
                    whereParam,
                    null,
                    null,
                    null
            );
            if (result.moveToFirst()) {
                wordDetails = getWordObject(result);
            }
            result.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return wordDetails;
    }
}
