/*
 * Records badges the learner has earned in the helloenglish_badge SQLite table, each row holding a
 * badge name and the time it was earned. addBadge first asks getBadges how many rows already carry
 * the name, and inserts only when there are none. Reads return either full records through getAll
 * and getBadge, or the badge names earned between two week offsets from the stored install time
 * through getBadgesInDuration. Each call opens its own DatabaseInterface.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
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

public class HelloEnglishBadge implements Parcelable{
	public long date;
	public String badgeName; // User can earn multple such types.. and for that define the value here
	
	public HelloEnglishBadge() {
		
	}
	
	/**
	 * _id is an auto-assigned INTEGER PRIMARY KEY and badge_name has no unique constraint, so the
	 * getBadges check below, not CONFLICT_IGNORE, is what stops a repeated name. getBadges also
	 * returns 0 when its own query throws, and in that case the insert still runs.
	 */
	public static void addBadge(HelloEnglishBadge score){
		try{
			android.util.Log.d("PREviousBadges", "AddBage "+score.toString());
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			int numTimesBadgeAwarded = getBadges(score.badgeName);
			if(numTimesBadgeAwarded > 0) { // User can earn such badge only once..
				return;
			}
			try{
				long status = sqLiteDatabase.insertWithOnConflict("helloenglish_badge", null, score.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
				android.util.Log.d("PREviousBadges", "BAdge st is "+status);
			}catch(Exception e){
				android.util.Log.d("PREviousBadges", "catch 1 ");
				if(CAUtility.isDebugModeOn){
					CAUtility.printStackTrace(e);
				}
			}
			
		}catch(Exception e){
			android.util.Log.d("PREviousBadges", "catch 2 ");
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Returns every stored badge, or an empty list when the table is empty or the query fails.
	 */
	public static ArrayList<HelloEnglishBadge> getAll(){
		ArrayList<HelloEnglishBadge> scores = new ArrayList<HelloEnglishBadge>();
		
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.query("helloenglish_badge", null, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do {
					HelloEnglishBadge score = getBadge(cursor);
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
	 * Maps the cursor's current row, so the cursor must already be positioned on a row.
	 */
	public static HelloEnglishBadge getBadge(Cursor cursor){	
		HelloEnglishBadge score = new HelloEnglishBadge();
		
		score.date = cursor.getLong(cursor.getColumnIndex("date_milisec"));
		score.badgeName = cursor.getString(cursor.getColumnIndex("badge_name"));
		
		
		return score;
	}
	
	/**
	 * Counts rows whose badge_name equals the argument. Returns 0 when none match, the cursor is
	 * null or the query throws.
	 */
	public static int getBadges(String badgeName){
		int status = 0;
		try{
			android.util.Log.d("BadgesInfo", "Inside getBadges "+badgeName);
			String where = "badge_name" + "=?";
			String[] whereGroup = {badgeName};
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.query("helloenglish_badge", null, where, whereGroup, null, null, null, null);
			
			if (cursor!= null && cursor.moveToFirst()) {
				status = cursor.getCount();
			}
			android.util.Log.d("BadgesInfo", "cursor is "+status);
			cursor.close();
		}catch(Exception e){
			android.util.Log.d("BadgesInfo", "CATCTCH C");
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}
		return status;
	}
	
	/**
	 * Returns names of badges dated from installTime + startWeek weeks (inclusive) up to
	 * installTime + endWeek weeks (exclusive). For startWeek 1 and endWeek 3 that is from 7 days
	 * to just under 21 days after install. When endWeek is not greater than startWeek the range is
	 * empty.
	 */
	public static ArrayList<String> getBadgesInDuration(int startWeek,int endWeek){
		ArrayList<String> scores = new ArrayList<String>();
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			
			long installTime = Preferences.get(application, "APP_INSTALL_TIME", 1420070400000L) ;
			// 604800000 is the number of milliseconds in seven days. lastDateCal is the lower
			// bound and firstDateCal the upper bound.
			long lastDateCal = installTime + (startWeek * 604800000L );
        	long firstDateCal = installTime + (endWeek * 604800000L );
			
			String where = "date_milisec" + "<? and "+
			"date_milisec" + ">=?";
			// The argument order follows the where clause: the upper bound binds to the <
			// placeholder and the lower bound to >=.
			String[] whereGroup = {firstDateCal + "", lastDateCal + "",};
			android.util.Log.d("BadgesInfo", "getBadgesInDuration "+startWeek+":"+endWeek +":"+firstDateCal+":"+lastDateCal);
			 Cursor cursor = sqLiteDatabase.query("helloenglish_badge", null, where, whereGroup, null, null, null, null);
			android.util.Log.d("BadgesInfo", "cursor is "+cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					HelloEnglishBadge score = getBadge(cursor);
					scores.add(score.badgeName);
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
	 * Since getValues leaves _id out, the INTEGER PRIMARY KEY column gets a fresh value from
	 * SQLite on each insert.
	 */
	public static void onCreate(SQLiteDatabase sqLiteDatabase){
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append("helloenglish_badge");
		sb.append("(");
		sb.append("_id");
		sb.append(" INTEGER PRIMARY KEY,");
		sb.append("date_milisec");
		sb.append(" REAL,");
		sb.append("badge_name");
		sb.append(" TEXT )");
		sqLiteDatabase.execSQL(sb.toString());
	}
	
	/**
	 * Creates the table only for databases upgraded from version 96 or earlier.
	 */
	public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
		if (oldVersion <= 96) {
			onCreate(sqLiteDatabase);
		}
	}
	
	public final ContentValues getValues(){
		ContentValues values = new ContentValues();
		
		values.put("date_milisec", date);
		values.put("badge_name", badgeName);
		
		return values;
	}
	
	@Override
	public String toString(){
		// Builds the JSON form that addBadge writes to the log.
		JSONObject jsonObject = new JSONObject();

    	try {
			jsonObject.put("date_milisec",date);
			jsonObject.put("badge_name",badgeName);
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
		// The write order (date, then badgeName) must match the Parcel constructor.
		dest.writeLong(date);
		dest.writeString(badgeName);
	}

	public static final Parcelable.Creator<HelloEnglishBadge> CREATOR = new Parcelable.Creator<HelloEnglishBadge>() {
		public HelloEnglishBadge createFromParcel(Parcel in) {
			return new HelloEnglishBadge(in);
		}
	
		public HelloEnglishBadge[] newArray(int size) {
			return new HelloEnglishBadge[size];
		}
	};

	public HelloEnglishBadge(Parcel in) {
		date = in.readLong();
		badgeName = in.readString();
	}
}
