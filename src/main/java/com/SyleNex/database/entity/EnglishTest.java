/*
 * Keeps English test records in the SQLite table Test and tracks whether each has been synced. add
 * inserts a record. get(String) and update find rows by testId; the table's own key is _id, which
 * SQLite assigns. getUnsyncedTests selects rows with syncStatus 0, and setSyncStatusSyncing sets 2
 * on a given list. get() returns every row ordered by completedOn. Every read builds objects
 * through the same cursor-to-setter mapping, and the column index helpers turn column names into
 * cursor positions.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

public class EnglishTest implements Parcelable {
  public String testId;
  public String paymentId;
  public String language;
  public String testState;
  /**
   * Starts at -1, so a test saved before a score is set is stored with -1.
   */
  public int score = -1;
  public String startedOn;
  public String completedOn;
  /**
   * The shown code treats 0 as not yet synced and 2 as syncing. A new object defaults to 0, so it
   * is picked up by getUnsyncedTests once added.
   */
  public int syncStatus;
  
  public final String getCompletedOn() {
    return completedOn;
  }
  
  public final String getLanguage() {
    return language;
  }
  
  public final String getPaymentId() {
    return paymentId;
  }
  
  public final int getScore() {
    return score;
  }
  
  public final String getStartedOn() {
    return startedOn;
  }
  
  public int getSyncStatus() {
    return syncStatus;
  }
  
  public final String getTestId() {
    return testId;
  }
  
  public final String getTestState() {
    return testState;
  }

  /**
   * Leaves out _id, so SQLite assigns it on insert. Null fields are written as SQL NULL.
   */
  public final ContentValues getValues() {
    ContentValues values = new ContentValues();
    values.put("testId", testId);
    values.put("paymentId", paymentId);
    values.put("language", language);
    values.put("testState", testState);
    values.put("score", score);
    values.put("startedOn", startedOn);
    values.put("completedOn", completedOn);
    values.put("syncStatus", getSyncStatus());
    
    return values;
  }

  public final void setCompletedOn(String completedOn) {
    this.completedOn = completedOn;
  }

  public final void setLanguage(String language) {
    this.language = language;
  }

  public final void setPaymentId(String paymentId) {
    this.paymentId = paymentId;
  }

  public final void setScore(int score) {
    this.score = score;
  }

  public final void setStartedOn(String startedOn) {
    this.startedOn = startedOn;
  }

  public void setSyncStatus(int syncStatus) {
    this.syncStatus = syncStatus;
  }

  public final void setTestId(String testId) {
    this.testId = testId;
  }

  public final void setTestState(String testState) {
    this.testState = testState;
  }

  @Override
  public String toString() {
    return "testId = " + testId
        + " paymentId= " + paymentId
        + " language = " + language
        + " teststate = " + testState
        + " startedon = " + startedOn
        + " completedOn = " + completedOn
        + " syncstatus = " + syncStatus;
  }
  
  /**
   * Add a test to Test table
   * 
   * @param test
   */
  public static void add(EnglishTest test) {
    CAApplication app = CAApplication.getApplication();
    SQLiteDatabase db = new DatabaseInterface(app).getWritableDatabase();
    // Runs without a transaction, and insertOrThrow raises SQLException on failure. The schema has
    // no unique constraint on testId, so adding the same testId twice stores two rows.
    db.insertOrThrow("Test", null, test.getValues());
  }
  
  /**
   * get a specific test from the DB
   * 
   * @param testId
   */
  public static EnglishTest get(String testId) {
    // Returns null when no row matches; if several rows share the testId, the first one the cursor
    // yields is used.
    String selection = "testId=?";
    String[] selectionArgs = new String[]{testId};
    CAApplication app = CAApplication.getApplication();
    SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();
    Cursor cursor = db.query("Test", null, selection, selectionArgs, null, null, null);
    
    EnglishTest test = null;
    if (cursor.moveToFirst()) {
      test = new EnglishTest();
      test.setTestId(cursor.getString(getTestIdIndex(cursor)));
      test.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
      test.setLanguage(cursor.getString(getLanguageIndex(cursor)));
      test.setTestState(cursor.getString(getTestStateIndex(cursor)));
      // score lives in a TEXT column, so an int such as 85 is stored as "85" and getInt turns it
      // back into 85.
      test.setScore(cursor.getInt(getScoreIndex(cursor)));
      test.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
      test.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
      test.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
    }
    cursor.close();
    return test;
  }
  
  
  /**
   * Get the index of the specified column
   * 
   * @param cursor
   * @param columnName
   */
  public static final int getColumnIndex(Cursor cursor, String columnName) {
    // Returns -1 when the cursor has no column with that name.
    return cursor.getColumnIndex(columnName);
  }
  
  /**
   * Get the index of the completedOn column
   * 
   * @param cursor
   */
  public static final int getCompletedOnIndex(Cursor cursor) {
    return getColumnIndex(cursor, "completedOn");
  }

  /**
   * get the index of the language column
   * 
   * @param cursor
   */
  public static final int getLanguageIndex(Cursor cursor) {
    return getColumnIndex(cursor, "language");
  }
  
  /**
   * get the index of the payment id column
   * 
   * @param cursor
   */
  public static final int getPaymentIdIndex(Cursor cursor) {
    return getColumnIndex(cursor, "paymentId");
  }
  
  /**
   * get the index of the score column
   * 
   * @param cursor
   */
  public static final int getScoreIndex(Cursor cursor) {
    return getColumnIndex(cursor, "score");
  }
  
  /**
   * get the index of the startedOn column
   * 
   * @param cursor
   */
  public static final int getStartedOnIndex(Cursor cursor) {
    return getColumnIndex(cursor, "startedOn");
  }
  
  /**
   * get the index of the syncStatus column
   * 
   * @param cursor
   */
  public static final int getSyncStatusIndex(Cursor cursor) {
    return getColumnIndex(cursor, "syncStatus");
  }
  
  /**
   * get the index of the testid column
   * 
   * @param cursor
   */
  public static final int getTestIdIndex(Cursor cursor) {
    return getColumnIndex(cursor, "testId");
  }
  
  /**
   * get the index of the teststate column
   * 
   * @param cursor
   */
  public static final int getTestStateIndex(Cursor cursor) {
    return getColumnIndex(cursor, "testState");
  }
  
  /**
   * Get tests that are not synced with the server
   */
  public static ArrayList<EnglishTest> getUnsyncedTests() {
    // Returns an empty list, never null, when no rows match.
    ArrayList<EnglishTest> tests = new ArrayList<EnglishTest>();
    CAApplication app = CAApplication.getApplication();
    SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();
    String selection = "syncStatus=?";
    // The 0 is bound as the string "0"; the INTEGER affinity of syncStatus makes the comparison
    // numeric, so stored 0 values match.
    String[] selectionArgs = new String[]{String.valueOf(0)};
    Cursor cursor = db.query("Test", null, selection, selectionArgs, null, null, null);
    
    EnglishTest test;
    if (cursor.moveToFirst()) {
      do {
        test = new EnglishTest();
        test.setTestId(cursor.getString(getTestIdIndex(cursor)));
        test.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
        test.setLanguage(cursor.getString(getLanguageIndex(cursor)));
        test.setTestState(cursor.getString(getTestStateIndex(cursor)));
        test.setScore(cursor.getInt(getScoreIndex(cursor)));
        test.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
        test.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
        test.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
        tests.add(test);
      } while(cursor.moveToNext());
    }
    
    cursor.close();
    return tests;
  }
  
  /**
   * _id INTEGER PRIMARY KEY aliases the rowid and is filled in automatically.
   */
  public static void onCreate(SQLiteDatabase database) {
    database.execSQL("CREATE TABLE Test(" + "_id INTEGER PRIMARY KEY" + ","
        + "testId TEXT" + "," + "paymentId TEXT" + "," + "language TEXT" + ","
        + "testState TEXT" + "," + "score TEXT" + "," + "startedOn TEXT"
        + "," + "completedOn TEXT" + "," + "syncStatus INTEGER" + ")");
  }  
  
  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Only old versions 1 to 29 create the table; version 0 or 30 and above do nothing here.
    // Creation errors are caught and printed only in debug mode.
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
        try {
          onCreate(database);
        } catch(Throwable t) {
          if(CAUtility.isDebugModeOn) {
            CAUtility.printStackTrace(t);
          }
        }
        break;
    }
  }
  
  /**
   * set sync status of test = syncing
   * 
   * @param tests
   */
  public static void setSyncStatusSyncing(ArrayList<EnglishTest> tests) {
    // Returning early for a null or empty list also avoids the selectionArgs[0] assignment below,
    // which needs at least one element.
    if(tests == null || tests.size() == 0) {
      return;
    }

    CAApplication app = CAApplication.getApplication();
    SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();

    db.beginTransaction();
    try {
      // One placeholder is added per test, and the array gets one testId per placeholder; for
      // three tests the WHERE clause has three testId placeholders joined by or, with three args.
      String selection = "update Test set syncStatus=2 where testId=? ";
      String[] selectionArgs = new String[tests.size()];
      selectionArgs[0] = tests.get(0).getTestId();
      for(int i=1; i<tests.size(); i++) {
        selection += "or testId=?";
        selectionArgs[i] = tests.get(i).getTestId();
      }
      // The UPDATE goes through rawQuery, which runs the statement only when the cursor is first
      // moved, so the moveToFirst call is what applies the change.
      Cursor cursor = db.rawQuery(selection, selectionArgs);
      cursor.moveToFirst();
      cursor.close();
      db.setTransactionSuccessful();
    } catch(Throwable t) {
      if(CAUtility.isDebugModeOn) {
        CAUtility.printStackTrace(t);
      }
    } finally {
      db.endTransaction();
    }
  }
  
  /**
   * update a particular test in the db
   * 
   * @param test
   */
  public static void update(EnglishTest test) {
    // Overwrites every column of all rows whose testId matches with this object's values. No row
    // is inserted when none match.
    CAApplication app = CAApplication.getApplication();
    SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();

    db.beginTransaction();
    try {
      String selection = "testId=?";
      String[] selectionArgs = new String[]{test.getTestId()};
      db.update("Test", test.getValues(), selection, selectionArgs);
      db.setTransactionSuccessful();
    } catch(Throwable t) {
      if(CAUtility.isDebugModeOn) {
        CAUtility.printStackTrace(t);
      }
    } finally {
      db.endTransaction();
    }    
  }

  public static ArrayList<EnglishTest> get() {
    ArrayList<EnglishTest> tests = new ArrayList<EnglishTest>();
    CAApplication app = CAApplication.getApplication();
    SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();
    
    // completedOn is TEXT, so rows are ordered by string comparison, latest first. SQLite sorts
    // NULL as smallest, so tests with no completedOn come last.
    Cursor cursor = db.query("Test", null, null, null, null, null, "completedOn DESC");
    
    EnglishTest test;
    if (cursor.moveToFirst()) {
      do {
        test = new EnglishTest();
        test.setTestId(cursor.getString(getTestIdIndex(cursor)));
        test.setPaymentId(cursor.getString(getPaymentIdIndex(cursor)));
        test.setLanguage(cursor.getString(getLanguageIndex(cursor)));
        test.setTestState(cursor.getString(getTestStateIndex(cursor)));
        test.setScore(cursor.getInt(getScoreIndex(cursor)));
        test.setStartedOn(cursor.getString(getStartedOnIndex(cursor)));
        test.setCompletedOn(cursor.getString(getCompletedOnIndex(cursor)));
        test.setSyncStatus(cursor.getInt(getSyncStatusIndex(cursor)));
        tests.add(test);
      } while(cursor.moveToNext());
    }
    
    cursor.close();
    return tests;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The order string, string, string, string, int, string, string, int must match
    // EnglishTest(Parcel).
    parcel.writeString(testId);
    parcel.writeString(paymentId);
    parcel.writeString(language);
    parcel.writeString(testState);
    parcel.writeInt(score);
    parcel.writeString(startedOn);
    parcel.writeString(completedOn);
    parcel.writeInt(syncStatus);    
  }

  /**
   * Android uses this to rebuild EnglishTest objects and arrays from a Parcel.
   */
  public static final Creator<EnglishTest> CREATOR =  new Creator<EnglishTest>() {
    @Override public EnglishTest createFromParcel(Parcel source) {
      return new EnglishTest(source);
    }
    @Override public EnglishTest[] newArray(int size) {
      return new EnglishTest[size];
    }
  };
  
  /**
   * Reads in the order writeToParcel wrote the fields.
   */
  public EnglishTest(Parcel parcel) {
    testId = parcel.readString();
    paymentId = parcel.readString();
    language = parcel.readString();
    testState = parcel.readString();
    score = parcel.readInt();
    startedOn = parcel.readString();
    completedOn = parcel.readString();
    syncStatus = parcel.readInt();
  }
  
  /**
   * Leaves score at -1, syncStatus at 0 and every string null.
   */
  public EnglishTest() {
    
  }
}
