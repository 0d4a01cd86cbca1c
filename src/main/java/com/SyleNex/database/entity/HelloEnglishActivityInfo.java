/*
 * Stores and counts learner progress rows in the helloenglish_score SQLite table, one row per
 * (level, task_type) pair with a completion time. Callers insert through addActivityInfo, which
 * writes getValues into the table. Records come back whole through getAll and getScore, or as
 * counts of rows earlier than a cut-off time built from the stored install time and a day or week
 * index. The counting methods filter rows by the KEY_CSF_COMPLETION_UNITS preference, so the same
 * index gives different counts when that preference changes. Each call opens its own
 * DatabaseInterface, and onCreate and onUpgrade supply the table schema.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloEnglishActivityInfo implements Parcelable{
	/**
	 * Completion time in milliseconds, stored in the REAL column date_milisec and compared against
	 * epoch-millisecond cut-offs by the counting methods.
	 */
	public long date;
	public int level;
	/**
	 * The counting methods compare this with 0: under the default unit setting only rows with 0
	 * count, and under "activity" only rows with any other value count.
	 */
	public int taskType;
	
	public HelloEnglishActivityInfo() {
		
	}
	
	/**
	 * Returns the new row id, or -1 when the insert is ignored, fails or throws. The primary key
	 * is (level, task_type) and conflicts are ignored, so logging level 3 task 0 twice keeps the
	 * first row and its date, and the second call returns -1.
	 */
	public static long addActivityInfo(HelloEnglishActivityInfo score){
		long status = -1;
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			
			try{
				status = sqLiteDatabase.insertWithOnConflict("helloenglish_score", null, score.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
			}catch(Exception e){
				if(CAUtility.isDebugModeOn){
					e.printStackTrace();
				}
			}
			
		}catch(Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	// Get the number of activity completed in that week , indexStartedAt 0, so that 0 will return activity cpmpleted in first week.
	// This API returns all the activity completed in all days before that week too
	public static int getActivityCompletedBasedWeek(Context context,int indexWeek){
		int cursorLength = 0;
		// indexWeek will be 0 for 1st week, 1 for 2nd week, 2 for 3rd week, 3 for 4th week on..
		long installTime = Preferences.get(context, "APP_INSTALL_TIME", 1420070400000L);
		// The cut-off is the end of week indexWeek counted from install. For indexWeek 0 it is
		// installTime + 7 * 86400000 = installTime + 604800000, seven days after install. The
		// 86400000L factor makes the product a long.
		long weekBeginCal = installTime + ((indexWeek + 1) * 7 * 86400000L);
		android.util.Log.d("GraphFlowCSF",indexWeek +" installTime "+installTime +":"+weekBeginCal +":"+(weekBeginCal - 604800000l));
		String where = "date_milisec" + "<?"; 
		String whereGroup[] = {weekBeginCal + ""};
		// The unit preference picks the filter. "activity" counts rows whose task_type is not 0,
		// "lessons_activity" keeps the plain date filter and counts every row, and any other
		// value, including the default "lessons", counts only rows with task_type 0.
		String selectedUnit = Preferences.get(context, "KEY_CSF_COMPLETION_UNITS", "lessons");
		if (selectedUnit.equals("activity")) {
			where = "date_milisec" + "<? and " +
			"task_type" + "!=?";
			whereGroup = new String[]{weekBeginCal + "", "0"};
		} else if (selectedUnit.equals("lessons_activity")) {
			whereGroup = new String[]{weekBeginCal + ""};
		} else {
			where = "date_milisec" + "<? and " +
			"task_type" + "=?";
			whereGroup = new String[]{weekBeginCal + "", "0"};
		}
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			// The comparison is strict less-than, so a row stamped exactly at the cut-off falls
			// into the following period. Only the row count of this result is used.
			Cursor cursor = sqLiteDatabase.query("helloenglish_score", null, where, whereGroup, null, null, null, null);
			
			// getCount is read only after moveToFirst succeeds, so an empty result, like a thrown
			// exception, leaves the count at 0.
			if (cursor.moveToFirst()) {
				cursorLength = cursor.getCount();
			}
			
			cursor.close();
		}catch(Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		
		return cursorLength;
	}
	
	// Get the number of activity completed up to the end of the given day, indexStartedAt 0.
	// This API returns all the activity completed in all days before that day too
		public static int getActivityCompletedBeforeDay(Context context,int day){
			int cursorLength = 0;
			long installTime = Preferences.get(context, "APP_INSTALL_TIME", 1420070400000L);
        	// The cut-off is the end of day number day after install. Day 0 gives installTime +
        	// 86400000, so the count covers everything recorded in the first 24 hours plus
        	// anything dated before install.
        	long dayBeginCal = installTime + ((day + 1) * 1 * 86400000L);
			android.util.Log.d("RevampGraph",day +" installTime "+installTime +":"+dayBeginCal);
			String where = "date_milisec" + "<?"; 
			String whereGroup[] = {dayBeginCal + ""};
			// Same unit-based filter as the weekly count: not-0 task_type for "activity", all rows
			// for "lessons_activity", task_type 0 otherwise.
			String selectedUnit = Preferences.get(context, "KEY_CSF_COMPLETION_UNITS", "lessons");
			if (selectedUnit.equals("activity")) {
				where = "date_milisec" + "<? and " +
				"task_type" + "!=?";
				whereGroup = new String[]{dayBeginCal + "", "0"};
			} else if (selectedUnit.equals("lessons_activity")) {
				whereGroup = new String[]{dayBeginCal + ""};
			} else {
				where = "date_milisec" + "<? and " +
				"task_type" + "=?";
				whereGroup = new String[]{dayBeginCal + "", "0"};
			}
			try{
				CAApplication application = CAApplication.getApplication();
				DatabaseInterface databaseInterface = new DatabaseInterface(application);
				SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
				Cursor cursor = sqLiteDatabase.query("helloenglish_score", null, where, whereGroup, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					cursorLength = cursor.getCount();
				}
				
				cursor.close();
			}catch(Exception e){
				if(CAUtility.isDebugModeOn){
					e.printStackTrace();
				}
			}
			
			return cursorLength;
		}
		
		// Get the number of activity completed before the given week begins, indexStartedAt 0.
		// This API returns all the activity completed in all weeks before that week
			public static int getActivityCompletedBeforeWeek(Context context,int weekIndexStartedAt0){
				int cursorLength = 0;
				long installTime = Preferences.get(context, "APP_INSTALL_TIME", 1420070400000L);
	        	// Unlike getActivityCompletedBasedWeek, the index is not incremented, so the
	        	// cut-off is the start of the given week. Index 0 gives installTime itself, and
	        	// index 2 gives installTime + 2 * 7 * 86400000 = installTime + 1209600000,
	        	// fourteen days after install.
	        	long weekBeginCal = installTime + (weekIndexStartedAt0 * 7 * 86400000L);
				android.util.Log.d("RevampGraph",weekIndexStartedAt0 +" installTime "+installTime +":"+weekBeginCal);
				String where = "date_milisec" + "<?"; 
				String whereGroup[] = {weekBeginCal + ""};
				String selectedUnit = Preferences.get(context, "KEY_CSF_COMPLETION_UNITS", "lessons");
				if (selectedUnit.equals("activity")) {
					where = "date_milisec" + "<? and " +
					"task_type" + "!=?";
					whereGroup = new String[]{weekBeginCal + "", "0"};
				} else if (selectedUnit.equals("lessons_activity")) {
					whereGroup = new String[]{weekBeginCal + ""};
				} else {
					where = "date_milisec" + "<? and " +
					"task_type" + "=?";
					whereGroup = new String[]{weekBeginCal + "", "0"};
				}
				try{
					CAApplication application = CAApplication.getApplication();
					DatabaseInterface databaseInterface = new DatabaseInterface(application);
					SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
					Cursor cursor = sqLiteDatabase.query("helloenglish_score", null, where, whereGroup, null, null, null, null);
					
					if (cursor.moveToFirst()) {
						cursorLength = cursor.getCount();
					}
					
					cursor.close();
				}catch(Exception e){
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
				}
				
				return cursorLength;
			}
	
	/**
	 * Reads every row in table order and maps each through getScore. An empty table and a failed
	 * query both produce an empty list.
	 */
	public static ArrayList<HelloEnglishActivityInfo> getAll(){
		ArrayList<HelloEnglishActivityInfo> scores = new ArrayList<HelloEnglishActivityInfo>();
		
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.query("helloenglish_score", null, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do {
					HelloEnglishActivityInfo score = getScore(cursor);
					scores.add(score);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}catch(Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		
		return scores;
	}
	
	/**
	 * Counts all rows, ignoring dates and the unit preference; gives 0 on an empty table or a
	 * failed query.
	 */
	public static int getAllActivityComplete(){
		int cursorLength = 0;
		try{
			String where = null;
			String whereGroup[] = null;
			
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.query("helloenglish_score", null, where, whereGroup, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				cursorLength = cursor.getCount();
			}
			
			cursor.close();
		}catch(Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		
		return cursorLength;
	}
	
	/**
	 * Maps the row the cursor is currently on, so the cursor must already be positioned and must
	 * contain the three columns looked up by name. The REAL date column is read back with getLong.
	 */
	public static HelloEnglishActivityInfo getScore(Cursor cursor){	
		HelloEnglishActivityInfo score = new HelloEnglishActivityInfo();
		
		score.date = cursor.getLong(cursor.getColumnIndex("date_milisec"));
		score.level = cursor.getInt(cursor.getColumnIndex("level"));
		score.taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
		
		return score;
	}
	
	/**
	 * The composite primary key on level and task_type is what lets addActivityInfo keep a single
	 * row per pair. _id is a plain INTEGER column that getValues never fills.
	 */
	public static void onCreate(SQLiteDatabase sqLiteDatabase){
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append("helloenglish_score");
		sb.append("(");
		sb.append("_id");
		sb.append(" INTEGER,");
		sb.append("date_milisec");
		sb.append(" REAL,");
		sb.append("level");
		sb.append(" INTEGER,");
		sb.append("task_type");
		sb.append(" INTEGER,");
		sb.append("PRIMARY KEY(");
		sb.append("level");
		sb.append(",");
		sb.append("task_type");
		sb.append("))");
		sqLiteDatabase.execSQL(sb.toString());
	}
	
	/**
	 * Creates the table only when upgrading from version 96 or earlier; databases past that
	 * version are taken to have it already, and newVersion is not consulted.
	 */
	public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
		if (oldVersion <= 96) {
			onCreate(sqLiteDatabase);
		}
	}
	
	/**
	 * Column names here must match those in onCreate and getScore; _id is left out.
	 */
	public final ContentValues getValues(){
		ContentValues values = new ContentValues();
		
		values.put("date_milisec", date);
		values.put("level", level);
		values.put("task_type", taskType);
		
		return values;
	}
	
	@Override
	public String toString(){
		JSONObject jsonObject = new JSONObject();

    	try {
			jsonObject.put("date_milisec",date);
			jsonObject.put("level",level);
			jsonObject.put("task_type",taskType);
			
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}
    	
    	return jsonObject.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date);
		dest.writeInt(level);
		dest.writeInt(taskType);
	}

	/**
	 * Android uses this to rebuild instances and arrays from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<HelloEnglishActivityInfo> CREATOR = new Parcelable.Creator<HelloEnglishActivityInfo>() {
		public HelloEnglishActivityInfo createFromParcel(Parcel in) {
			return new HelloEnglishActivityInfo(in);
		}
	
		public HelloEnglishActivityInfo[] newArray(int size) {
			return new HelloEnglishActivityInfo[size];
		}
	};

	/**
	 * Reads the fields in the same order writeToParcel wrote them.
	 */
	public HelloEnglishActivityInfo(Parcel in) {
		date = in.readLong();
		level = in.readInt();
		taskType = in.readInt();
	}
}
