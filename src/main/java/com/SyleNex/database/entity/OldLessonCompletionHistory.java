/*
 * Stores and queries per-lesson completion records in the SQLite table oldLessonsCompletion, keyed
 * in practice by the pair of lesson number and native language id. Instances are plain value
 * holders: getValues turns one into ContentValues for insert and update, and the read methods
 * rebuild instances from cursor rows. Every static method accepts a null database and then opens a
 * writable one through DatabaseInterface on the application instance. The field-based write
 * methods first call get for the lesson and language: with no row they fall through to add,
 * otherwise they change fields and call update(db, lesson), which matches rows by the same two
 * columns. The revision queries select lessons numbered below 700 that were last completed before
 * a caller-given cutoff, ordered by lowest max percent score and then fewest completions.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A class encapsulating the completion history of a lesson 
 *  
 */
public class OldLessonCompletionHistory {
    /**
     * Each public field maps one-to-one to a column of the same name; getValues and every cursor
     * read depend on those names matching the CREATE TABLE statement.
     */
    public int lessonNum;
    /**
     * Compared numerically against the caller's cutoff in the revision queries, so it must be
     * stored in the same unit as that cutoff.
     */
    public long lastCompletedDate;
    public int lastCompletedScorePerc;
    public int nativeLanguageId;
    /**
     * The value 200 is matched exactly by getLessonsWith200Percent and updateIfPerc200.
     */
    public int maxPercentScore;
    /**
     * Incremented by one in updateCoinsAndCountersWhenLessonCompleted, but overwritten with the
     * passed value by update and updateIfPerc200.
     */
    public int numOfTimesCompleted;
    public int maxEarnedScore;
    
    /**
     * Default constructor. This will create a dummy lesson object. If you wish to create a proper lesson object, use the other overloaded constructor.
     */
    public OldLessonCompletionHistory() {
        
    }
    
    /**
     * Generic constructor. Pass the proper parameters to create a proper lesson object
     *
     * @param lessonNum number of the lesson
     * @param lastCompletedDate Date when last completed
     * @param lastCompletedScorePerc Percent score achieved the last time the lesson was completed
     * @param nativeLanguageId ID of the language in which this lesson was rendered to the user
     * @param numOfTimesCompleted number of times the user completed the lesson
     * @param maxPercentScore maximum percent score achieved
     * @param maxEarnedScore maximum marks score achieved
     */
    public OldLessonCompletionHistory(int lessonNum, long lastCompletedDate, int lastCompletedScorePerc, int nativeLanguageId, int numOfTimesCompleted, int maxPercentScore, int maxEarnedScore) {
        super();
        this.lessonNum = lessonNum;
        this.lastCompletedDate = lastCompletedDate;
        this.lastCompletedScorePerc = lastCompletedScorePerc;
        this.nativeLanguageId = nativeLanguageId;
        this.numOfTimesCompleted = numOfTimesCompleted;
        this.maxPercentScore = maxPercentScore;
        this.maxEarnedScore = maxEarnedScore;
    }

    /*
     * Database interaction methods
     */
    public static void onCreate(SQLiteDatabase db) {
        // The _id primary key is never read or written by this class, and lessonNum plus
        // nativeLanguageId carry no unique constraint, so one row per pair holds only while
        // inserts go through the get-first methods. The LONG type gets NUMERIC affinity in SQLite,
        // so long values are still stored and compared as integers.
        db.execSQL("CREATE TABLE oldLessonsCompletion(_id INTEGER PRIMARY KEY,"
                + "lessonNum INTEGER,"
                + "lastCompletedDate LONG,"
                + "lastCompletedScorePerc INTEGER,"
                + "nativeLanguageId INTEGER,"
                + "numOfTimesCompleted INTEGER,"
                + "maxPercentScore INTEGER,"
                + "maxEarnedScore INTEGER"
                + ")");
    }

    /**
     * Every old version from 1 through 36 shares one branch that creates the table; any other old
     * version leaves it untouched, so the table must already exist for those.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(oldVersion) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:            
            // CREATE TABLE without IF NOT EXISTS throws when the table is already there; that and
            // any other error is swallowed here and only printed in debug mode, so the rest of the
            // upgrade keeps going.
            try {
                onCreate(db);
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            break;
        }

    }

    /**
     * Inserts a row only when none exists for this lesson and language; an existing row is left
     * exactly as stored, and none of the passed values are applied to it.
     */
    public static final boolean add(SQLiteDatabase db, int lessonNum, long lastCompletedDate, int lastCompletedScorePerc, int nativeLanguageId, int numOfTimesCompleted, int maxPercentScore, int maxEarnedScore) {
        // A null db is replaced by a writable database from a new DatabaseInterface on the
        // application; every static method here repeats this fallback.
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        
        // The lookup decides between inserting and doing nothing.
        OldLessonCompletionHistory oldLesson = get(db, lessonNum, nativeLanguageId);
        Log.d("RBSKH","insideOlLessonCOmpHistory  add : "+lessonNum+" ; "+oldLesson);
        // check if this lesson completion history already exists. If not, then create it
      if(oldLesson == null)
        {
            OldLessonCompletionHistory oldLessonComp=new OldLessonCompletionHistory(lessonNum, lastCompletedDate, lastCompletedScorePerc, nativeLanguageId,numOfTimesCompleted, maxPercentScore, maxEarnedScore);
       
            // The insert result reaches only the log; callers that return this method's value
            // therefore report false even after a successful insert.
            boolean stats = add(db, oldLessonComp);
            Log.d("RBSKH","inside oldLessonCOm add  stats: "+stats);
        }

        /*Always returns false; the insert result is only logged*/
        return false;
    }

    /**
     * Inserts unconditionally with no duplicate check. SQLiteDatabase.insert returns -1 on failure
     * and the new row id otherwise, so any id maps to true.
     */
    public static final boolean add(SQLiteDatabase db, OldLessonCompletionHistory oldLesson) {
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        
        /*
         * Inserts values into the oldLessonsCompletion table
         * */
        
        boolean stats =db.insert("oldLessonsCompletion", null, oldLesson.getValues()) != -1;
        
        Log.d("RBSKH","inside  simple add  stats: "+stats+" ; "+oldLesson.lessonNum);
        
        return stats;
    }
    
    /**
     * Returns the first row matching both lesson number and language, or null when none matches;
     * the cursor is closed in the finally block, even if reading a column throws.
     */
    public static final OldLessonCompletionHistory get(SQLiteDatabase db, int lessonNum, int nativeLanguageId) {
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }

        // Query for item from the db and get a cursor back
        Cursor lessonHistoryCursor = db.query("oldLessonsCompletion",
                null,
                "lessonNum=? and nativeLanguageId=?",
                new String[] { String.valueOf(lessonNum), String.valueOf(nativeLanguageId)},
                null, null, null);

        try {
            // Populate the history object with the data from the Cursor
            OldLessonCompletionHistory localItem = null;
            if(lessonHistoryCursor.moveToFirst()) {
                // lessonNum comes from the argument rather than the column; it equals the stored
                // value because the query filtered on it.
                localItem = new OldLessonCompletionHistory(
                        lessonNum, 
                        lessonHistoryCursor.getLong(lessonHistoryCursor.getColumnIndex("lastCompletedDate")), 
                        lessonHistoryCursor.getInt(lessonHistoryCursor.getColumnIndex("lastCompletedScorePerc")), 
                        lessonHistoryCursor.getInt(lessonHistoryCursor.getColumnIndex("nativeLanguageId")),
                        lessonHistoryCursor.getInt(lessonHistoryCursor.getColumnIndex("numOfTimesCompleted")),
                        lessonHistoryCursor.getInt(lessonHistoryCursor.getColumnIndex("maxPercentScore")),
                        lessonHistoryCursor.getInt(lessonHistoryCursor.getColumnIndex("maxEarnedScore")));            
            }

            return localItem;
        } finally {
            lessonHistoryCursor.close();
        }
    }
    
    /**
     * Overwrites the stored values with the passed ones and makes no max comparison, so a lower
     * score can replace a higher max. When no row exists it delegates to the field-based add,
     * whose result is false, so a first-time call returns false even when the insert succeeds.
     */
    public static final boolean update(SQLiteDatabase db, int lessonNum, long lastCompletedDate, int lastCompletedScorePerc, int nativeLanguageId, int numOfTimesCompleted, int maxPercentScore, int maxEarnedScore) {

        Log.d("RBSKH","inside update  stats: "+lessonNum+" ; "+lastCompletedDate+" ; "+lastCompletedScorePerc+" ; " +nativeLanguageId+" ; "+numOfTimesCompleted+" ; "+
        maxPercentScore+" ; "+maxEarnedScore);
        
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        OldLessonCompletionHistory lesson = get(db, lessonNum, nativeLanguageId);
        if(null == lesson){
            Log.d("RBSKH","123");
            boolean stats = add(db, lessonNum, lastCompletedDate, lastCompletedScorePerc, nativeLanguageId, numOfTimesCompleted, maxPercentScore, maxEarnedScore);
            return stats;
        }
        // lessonNum and nativeLanguageId stay as fetched because update(db, lesson) uses them in
        // its WHERE clause to find the row.
        lesson.lastCompletedDate = lastCompletedDate;
        lesson.lastCompletedScorePerc = lastCompletedScorePerc;
        lesson.numOfTimesCompleted = numOfTimesCompleted;
        lesson.maxPercentScore = maxPercentScore;
        lesson.maxEarnedScore = maxEarnedScore;
        Log.d("RBSKH","124: ");
        return update(db, lesson);
    }
    
    /*
     * This normally updates the old Lesson History in the the db
     * as and when the lesson is completed by the user.
     * Note Maximum score is compared here before updating it in the db
     * */
    public static final boolean updateCoinsAndCountersWhenLessonCompleted(SQLiteDatabase db, int lessonNum, long lastCompletedDate, int lastCompletedScorePerc, int nativeLanguageId, int numOfTimesCompleted, int maxPercentScore, int maxEarnedScore) {
        // Unlike update, this keeps running maxima and counts the completion itself; a missing row
        // is inserted through add, which yields false.
        Log.d("RBSKH","VALL : "+lessonNum+" ; "+lastCompletedDate+" ; "+lastCompletedScorePerc+" ; "+numOfTimesCompleted+" ; "+maxEarnedScore);
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        OldLessonCompletionHistory previousVal = get(db, lessonNum, nativeLanguageId);
       if(null == previousVal){
           Log.d("RBSKH","add called");
            // A new row stores numOfTimesCompleted as passed, without adding one.
            boolean stats = add(db, lessonNum, lastCompletedDate, lastCompletedScorePerc, nativeLanguageId, numOfTimesCompleted, maxPercentScore, maxEarnedScore);
            return stats;
       }else {
          Log.d("RBSKHCE"," else val : "+previousVal.lastCompletedScorePerc+" ; "+previousVal.maxPercentScore+" ; "+previousVal.numOfTimesCompleted);
          Log.d("RBSKHCE","lastCompletedDate is "+lastCompletedDate+" ; "+lastCompletedScorePerc+" ; "+
         nativeLanguageId+" ; "+maxPercentScore+" ; "+maxEarnedScore);
          // The last score is always replaced, but the maxima only rise. Example: stored
          // maxPercentScore 80 and a new score of 60 give last 60 and max 80. The percent max is
          // compared with lastCompletedScorePerc, while maxEarnedScore is compared with its own
          // argument; the maxPercentScore argument is not used on this path.
          previousVal.lastCompletedScorePerc = lastCompletedScorePerc;
          if(previousVal.maxPercentScore < lastCompletedScorePerc)
              previousVal.maxPercentScore = lastCompletedScorePerc;
          if(previousVal.maxEarnedScore < maxEarnedScore)
              previousVal.maxEarnedScore = maxEarnedScore;
          previousVal.lastCompletedDate = lastCompletedDate;
          // The stored count goes up by one, for example 3 to 4; the numOfTimesCompleted argument
          // matters only when a new row is created.
          previousVal.numOfTimesCompleted++;
          // update returns true when at least one matching row was rewritten.
          boolean value = update(db, previousVal);
          Log.d("RBSKH","value st i "+value);
          return value;
       }
    }
    
    
    /*
     * This return an arrayList containing all the lesson completed history
     */
    
    public static ArrayList<OldLessonCompletionHistory> getAllLessonsInfo(SQLiteDatabase db, int nativeLanguageId) {
        // Returns every row for the language in whatever order SQLite yields, since no ORDER BY is
        // given; the list is empty when nothing matches or when any exception occurs.
        ArrayList<OldLessonCompletionHistory> oldLessonList = new ArrayList<>();
        
        if(db == null) {//If the db passes is null, create a db instance
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        
        try {
            
            String pair = String.valueOf(nativeLanguageId);
            String[] selectionArgs = { pair };
            
                // The transaction wraps only the query call and is ended before any row is read;
                // the rows are iterated after endTransaction.
                db.beginTransaction();
                Cursor cursor = null;
                try
                {
                    cursor = db.query("oldLessonsCompletion",
                            null,/* columns: SELECT *,SELECT col1,col2...coln */
                            "nativeLanguageId=?",/*selection: column(s) WHERE clause*/
                            selectionArgs,/*selectionArgs: selection param  (?)*/
                            null,/* - groupby: GROUP BY clause */
                            null,/* options: HAVING clause */
                            null,/* order context*/
                            null /* limit */);
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                } finally {
                    db.endTransaction();
                }
                // cursor is still null here when the query threw, and that case skips the loop.
                if(cursor!= null && cursor.moveToFirst())
                {
                    do
                    {
                    // Built with the default constructor and filled column by column, so every
                    // field, lessonNum included, comes from the row.
                    OldLessonCompletionHistory localOldLesson = new OldLessonCompletionHistory();
                    int maxPQ = cursor.getInt(cursor.getColumnIndex("maxPercentScore"));
                    localOldLesson.maxPercentScore = maxPQ;
                    int numOFTimes = cursor.getInt(cursor.getColumnIndex("numOfTimesCompleted"));
                    localOldLesson.numOfTimesCompleted = numOFTimes;
                    int lastQScorePQ = cursor.getInt(cursor.getColumnIndex("lastCompletedScorePerc"));
                    localOldLesson.lastCompletedScorePerc = lastQScorePQ;
                    int nativeLangId = cursor.getInt(cursor.getColumnIndex("nativeLanguageId"));
                    localOldLesson.nativeLanguageId = nativeLangId;
                    int lessonNum = cursor.getInt(cursor.getColumnIndex("lessonNum"));
                    localOldLesson.lessonNum = lessonNum;
                    long lastCompletedDate = cursor.getLong(cursor.getColumnIndex("lastCompletedDate"));
                    localOldLesson.lastCompletedDate = lastCompletedDate;
                    int maxEarnedMarks = cursor.getInt(cursor.getColumnIndex("maxEarnedScore"));
                    localOldLesson.maxEarnedScore = maxEarnedMarks;
                    
                    oldLessonList.add(localOldLesson);
                    
                    }
                    while(cursor.moveToNext());
                    }
                // With a null cursor this call throws a NullPointerException; the outer catch
                // absorbs it and the empty list is returned.
                cursor.close();
        } 
        catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return oldLessonList;
        
    }
    
    /*
     * This returns an arrayList containing the lessons whose maximum percent score is 200
     */
    public static ArrayList<OldLessonCompletionHistory> getLessonsWith200Percent(SQLiteDatabase db, int nativeLanguageId) {
        // Selects rows whose maxPercentScore is exactly 200 for the language. The string "200"
        // matches the integer column because SQLite applies the column's INTEGER affinity to the
        // bound text before comparing.
        ArrayList<OldLessonCompletionHistory> oldLessonList = new ArrayList<>();
        
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        
        try {
            // Here the whole read loop runs inside the transaction. setTransactionSuccessful is
            // reached only when no SQLiteException occurs, and endTransaction always runs in
            // finally. Other exception types propagate to the caller.
            db.beginTransaction();
            Cursor cursor = db.query("oldLessonsCompletion",
                    null,
                    "nativeLanguageId=? and maxPercentScore=?",
                    new String[] { String.valueOf(nativeLanguageId), "200" },
                    null,
                    null,
                    null,
                    null);
            if(cursor.moveToFirst())
            {
                do
                {
                OldLessonCompletionHistory localOldLesson = new OldLessonCompletionHistory();
                localOldLesson.maxPercentScore = cursor.getInt(cursor.getColumnIndex("maxPercentScore"));
                localOldLesson.numOfTimesCompleted = cursor.getInt(cursor.getColumnIndex("numOfTimesCompleted"));
                localOldLesson.lastCompletedScorePerc = cursor.getInt(cursor.getColumnIndex("lastCompletedScorePerc"));
                localOldLesson.nativeLanguageId = cursor.getInt(cursor.getColumnIndex("nativeLanguageId"));
                localOldLesson.lessonNum = cursor.getInt(cursor.getColumnIndex("lessonNum"));
                localOldLesson.lastCompletedDate = cursor.getLong(cursor.getColumnIndex("lastCompletedDate"));
                localOldLesson.maxEarnedScore = cursor.getInt(cursor.getColumnIndex("maxEarnedScore"));
                
                oldLessonList.add(localOldLesson);
                }
                while(cursor.moveToNext());
            }
            // The cursor is closed before the transaction is marked successful; a SQLiteException
            // thrown while reading skips this close.
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            db.endTransaction();
        }
        return oldLessonList;
    }
    
    
    /*
     * This normally updates the old Lesson History in the the db
     * as and when the lesson is completed by the user, only if the
     * stored maximum percent score is 200
     * */
    public static final boolean updateIfPerc200(SQLiteDatabase db, int lessonNum, long lastCompletedDate, int lastCompletedScorePerc, int nativeLanguageId, int numOfTimesCompleted, int maxPercentScore, int maxEarnedScore) {
        // Inserts when no row exists, and returns false for that path because add does. When the
        // stored max is exactly 200, all passed values overwrite the row, so passing max 180
        // lowers it to 180. Any other stored max returns false and leaves the row unchanged; for
        // example, a stored 150 is never touched.
        Log.d("HSNDAudioLessonIsha", "Insde upfate : " +maxPercentScore);
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        OldLessonCompletionHistory oldLesson = get(db, lessonNum, nativeLanguageId);
        if(null == oldLesson){
            boolean stats = add(db, lessonNum, lastCompletedDate, lastCompletedScorePerc, nativeLanguageId, numOfTimesCompleted, maxPercentScore, maxEarnedScore);   
            return stats;
        }
        else if(oldLesson.maxPercentScore == 200)/*If max percent score  is already 200 simpley update the lessson*/
        {
               oldLesson.lastCompletedDate = lastCompletedDate;
               oldLesson.lastCompletedScorePerc = lastCompletedScorePerc;
               oldLesson.numOfTimesCompleted = numOfTimesCompleted;
               oldLesson.maxPercentScore = maxPercentScore;
               oldLesson.maxEarnedScore = maxEarnedScore;
               boolean stats =  update(db, oldLesson);
                  
              return stats;
        }
      
        return false;
    }
    
    /*
     * This returns the lesson Number that needs to be revised: a lesson last completed
     * before the given date, picking the lowest max percent score and fewest completions first
     */
    public static int getRevisionLessonNumber(SQLiteDatabase db,int nativeLanguageId,long fiveDaysInMillis)
    {
        
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        
        Log.d("RBSKH","FIvedays back date is "+fiveDaysInMillis);
        // -99 is returned when no lesson qualifies or when the query fails.
        int revisionLesson = -99;
        try {
            String pair = String.valueOf(nativeLanguageId);
            String pair2 = String.valueOf(fiveDaysInMillis);// previous date   
            // The 700 bound is passed as text and, like the language id and cutoff, is converted
            // by the columns' affinity so the comparisons stay numeric.
            String pair3 = String.valueOf(700);/*only lessons numbered below 700 */
            String[] selectionArgs = { pair,pair2,pair3 };
                db.beginTransaction();
                Cursor cursor = null;
                try
                {
                    // DISTINCT runs over all columns, _id included, so it merges no distinct rows.
                    // Ordering puts the lowest max percent first and breaks ties by fewest
                    // completions, and limit 1 keeps that single row. Example: rows (max 80, 2
                    // times), (max 80, 1 time) and (max 90, 0 times) pick the second.
                    cursor = db.query(true,                          // distinct 
                            "oldLessonsCompletion",                        // table
                            null,                                  // columns: SELECT *,SELECT col1,col2...coln 
                            "nativeLanguageId=? and lastCompletedDate<? and lessonNum<? ",// selection: column(s) WHERE clause
                            selectionArgs,                         // selectionArgs: selection param  (?)
                            null,                                  // groupBy: GROUP BY clause 
                            null,                                  // having: HAVING clause 
                            "maxPercentScore ASC ,numOfTimesCompleted ASC",// orderBy: ORDER BY clause
                            "1");//limit
                    
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                } finally {
                    db.endTransaction();
                }
                // A null cursor means the query threw; lessonNum is then not read.
                if(cursor!= null && cursor.moveToFirst())
                {
                     
                   revisionLesson = cursor.getInt(cursor.getColumnIndex("lessonNum"));
                }
                
                // With a null cursor this throws a NullPointerException, which the outer catch
                // prints in every mode, not just debug, before returning -99.
                cursor.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return revisionLesson;
     
    }
    
    /*
     * This returns the lesson Numbers that need to be revised, using the same criteria
     * as getRevisionLessonNumber. It returns them as a JSONArray
     */
    public static JSONArray getRevisionLessonsForTheList(SQLiteDatabase db,int nativeLanguageId,long fiveDaysInMillis, int totalNumOfRevisions/*limit used in the query*/)
    {
        // Returns up to totalNumOfRevisions lesson numbers in the same order used by
        // getRevisionLessonNumber. Example: a limit of 3 with five qualifying rows returns the
        // first three by max percent, then completions. A limit of 0 yields an empty array,
        // because SQLite's LIMIT 0 returns no rows.
        JSONArray revisionLessonList = new JSONArray();
        Log.d("RBSKHIS","getRevision mein limit is  "+totalNumOfRevisions);
        try {
         // The database fallback sits inside the try, so a failure while opening the database also
         // ends in an empty array rather than an exception.
         if(db == null) {
             CAApplication application = CAApplication.getApplication();
             DatabaseInterface dbhelper = new DatabaseInterface(application);
             db = dbhelper.getWritableDatabase();
         }
               
            String pair = String.valueOf(nativeLanguageId);
            String pair2 = String.valueOf(fiveDaysInMillis);// previous date   
            String pair3 = String.valueOf(700);/*only lessons numbered below 700 */
            String[] selectionArgs = { pair,pair2,pair3 };
                db.beginTransaction();
                Cursor cursor = null;
                try
                {
                    cursor = db.query(true,                          // distinct 
                            "oldLessonsCompletion",                        // table
                            null,                                  // columns: SELECT *,SELECT col1,col2...coln 
                            "nativeLanguageId=? and lastCompletedDate<? and lessonNum<?",// selection: column(s) WHERE clause
                            selectionArgs,                         // selectionArgs: selection param  (?)
                            null,                                  // groupBy: GROUP BY clause 
                            null,                                  // having: HAVING clause 
                            "maxPercentScore ASC ,numOfTimesCompleted ASC",// orderBy: ORDER BY clause
                            String.valueOf(totalNumOfRevisions));//limit
                    
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                } finally {
                    db.endTransaction();
                }
                // A null cursor from a failed query skips the loop.
                if(cursor!= null && cursor.moveToFirst())
                {
                   do
                   {
                       Log.d("RBSKH","revisionLesson Added ");
                       // Only the lesson number of each row is kept, appended as an int in cursor
                       // order.
                       revisionLessonList.put(cursor.getInt(cursor.getColumnIndex("lessonNum")));
                      
                   }while(cursor.moveToNext());
                }
                
                // A null cursor makes this throw; the outer catch prints the trace and the array
                // built so far, which is empty in that case, is returned.
                cursor.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        Log.d("RBSKHIS","revisionLesson Returned:  "+revisionLessonList);
        return revisionLessonList;
     
    }
    
    /**
     * Returns nothing and changes nothing: it reads all rows for the language with lesson numbers
     * below 700, sorted like the revision queries but with no limit and no date filter, and writes
     * each row's values to the log.
     */
    public static void getTotalDataAggregate( SQLiteDatabase db,int nativeLanguageId)
    {
        Log.d("RBSKH","12 23");
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
        Log.d("RBSKH","123 2");
        try
        {
            String pair = String.valueOf(nativeLanguageId);
            String pair3 = String.valueOf(700);/*only lessons numbered below 700 */
            String[] selectionArgs = { pair,pair3 };
                db.beginTransaction();
                Cursor cursor = null;
                try
                {
                    // The same DISTINCT and ordering as the revision queries; without a limit
                    // every matching row comes back.
                    cursor = db.query(true,                          // distinct 
                            "oldLessonsCompletion",                        // table
                            null,                                  // columns: SELECT *,SELECT col1,col2...coln 
                            "nativeLanguageId=? and lessonNum<?",// selection: column(s) WHERE clause
                            selectionArgs,                         // selectionArgs: selection param  (?)
                            null,                                  // groupBy: GROUP BY clause 
                            null,                                  // having: HAVING clause 
                            "maxPercentScore ASC ,numOfTimesCompleted ASC",// orderBy: ORDER BY clause
                            null);//limit
                    
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                } finally {
                    db.endTransaction();
                }
                if(cursor!= null && cursor.moveToFirst())
                {
                   do
                   {
                       Log.d("RBSKH","Table val  "+cursor.getInt(cursor.getColumnIndex("lessonNum"))+" ; "+cursor.getLong(cursor.getColumnIndex("lastCompletedDate"))+" ; "+
                       cursor.getInt(cursor.getColumnIndex("maxPercentScore"))+" ; "+cursor.getInt(cursor.getColumnIndex("nativeLanguageId"))+" ; "+
                               cursor.getInt(cursor.getColumnIndex("maxEarnedScore"))+" ; "+cursor.getInt(cursor.getColumnIndex("numOfTimesCompleted")));
                      
                       }while(cursor.moveToNext());
                }
                
                // With a null cursor the resulting exception is caught below and only printed.
                cursor.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
     
    }
    
/**
 * Writes every field of lesson to all rows matching its language and lesson number, so any
 * duplicate rows are all overwritten alike. Returns true when at least one row changed. When no
 * row matches it returns false and inserts nothing.
 */
public static final boolean update(SQLiteDatabase db, OldLessonCompletionHistory lesson) {
        
        if(db == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface dbhelper = new DatabaseInterface(application);
            db = dbhelper.getWritableDatabase();
        }
            
        String pair = String.valueOf(lesson.nativeLanguageId);
        String pair2 = String.valueOf(lesson.lessonNum);
        String[] selectionArgs = { pair,pair2 };
        Log.d("RBSKH","Inside update olDless");
        // lessonNum and nativeLanguageId are also written back, but with the same values they were
        // matched on, so the key pair stays the same.
        return db.update("oldLessonsCompletion", lesson.getValues(), "nativeLanguageId=? and lessonNum=?", selectionArgs) > 0;
    }
    
    /*
     * Convenience methods
     */

    public ContentValues getValues() {
        // Keys are the column names. _id is absent, so an insert lets SQLite assign it and an
        // update leaves it as stored.
        ContentValues values = new ContentValues();
        values.put("lessonNum", lessonNum);
        values.put("lastCompletedDate",  lastCompletedDate);
        values.put("lastCompletedScorePerc", lastCompletedScorePerc);
        values.put("nativeLanguageId", nativeLanguageId);
        values.put("numOfTimesCompleted", numOfTimesCompleted);
        values.put("maxPercentScore", maxPercentScore);
        values.put("maxEarnedScore", maxEarnedScore);

        return values;
    }
}
