/*
 * Keeps a local list of webinar sessions in the helloenglish_webinars SQLite table, keyed by
 * webinar_id, holding teacher details, start time, title, type and a rating. New sessions enter
 * through addSession with a rating of -1, which getLastUnratedWebinar later uses to find a past
 * session still awaiting a rating. updateSession then rewrites the row with the same webinar_id
 * once the caller has changed the record. getSession looks up one session by id or maps the
 * current cursor row, and getAll returns every stored session.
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

import org.json.JSONException;
import org.json.JSONObject;

public class HelloEnglishWebinars implements Parcelable{
	public int webinarId;
	/**
	 * Session start time in milliseconds, compared with the current time when searching for
	 * unrated sessions.
	 */
	public long date;
	public String teacherName;
	public String teacherImage;
	/**
	 * -1 marks a session as not yet rated; getLastUnratedWebinar selects on exactly this value.
	 */
	public int webinarRating;
	public String webinarTitle;
	public String webinarType;
	
	public HelloEnglishWebinars() {
		
	}
	
	/**
	 * Builds a record with the rating set to -1, so the new session counts as unrated, then stores
	 * it through the record overload.
	 */
	public static void addSession(int webinarId,String tName , String tImage, long sessionStartTime,String title,String type){
		android.util.Log.d("SessionRateW", "Isnde addSession ");
		HelloEnglishWebinars webinars = new HelloEnglishWebinars();
		webinars.webinarId = webinarId;
		webinars.date = sessionStartTime;
		webinars.teacherName = tName;
		webinars.teacherImage = tImage;
		webinars.webinarRating = -1;
		webinars.webinarTitle = title;
		webinars.webinarType = type;
		addSession(webinars);
	}
	
	/**
	 * getSession returns null both when the id is absent and when its query throws, so a failed
	 * lookup still leads to an insert attempt. CONFLICT_IGNORE on the webinar_id primary key then
	 * keeps any existing row instead of throwing.
	 */
	public static void addSession(HelloEnglishWebinars score){
		try{
			android.util.Log.d("SessionRateW", "addSession "+score.toString());
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			
			HelloEnglishWebinars session = getSession(score.webinarId);
			if(session != null ) { // A session is stored only once
				return;
			}
			try{
				long status = sqLiteDatabase.insertWithOnConflict("helloenglish_webinars", null, score.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
				android.util.Log.d("SessionRateW", "BAdge st is "+status);
			}catch(Exception e){
				android.util.Log.d("SessionRateW", "catch 1 ");
				if(CAUtility.isDebugModeOn){
					CAUtility.printStackTrace(e);
				}
			}
			
		}catch(Exception e){
			android.util.Log.d("SessionRateW", "catch 2 ");
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Returns every stored session, or an empty list when the table is empty or the query fails.
	 */
	public static ArrayList<HelloEnglishWebinars> getAll(){
		ArrayList<HelloEnglishWebinars> scores = new ArrayList<HelloEnglishWebinars>();
		
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.query("helloenglish_webinars", null, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do {
					HelloEnglishWebinars score = getSession(cursor);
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
	 * Overwrites every column of the row whose webinar_id matches, rating included, with the
	 * values in session; an id with no stored row changes nothing. The change is committed only if
	 * setTransactionSuccessful is reached, and endTransaction in finally rolls it back when update
	 * throws.
	 */
	public static int updateSession (HelloEnglishWebinars session){
		android.util.Log.d("SessionRateW", "ISdnei updateSession "+session.toString());
		CAApplication application = CAApplication.getApplication();
		DatabaseInterface databaseInterface = new DatabaseInterface(application);
		SQLiteDatabase sqLiteDatabase = databaseInterface.getReadableDatabase();
		sqLiteDatabase.beginTransaction();

		try {
			String whereClause = "webinar_id"+"=?";
			String whereArgs[] = {session.webinarId + "" };
			sqLiteDatabase.update("helloenglish_webinars", session.getValues(), whereClause, whereArgs);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return -1;
	}
	
	/**
	 * Returns the stored session for webinarId, or null when no row matches or the query throws.
	 * webinar_id is the primary key, so at most one row can match.
	 */
	public static HelloEnglishWebinars getSession(int webinarId){
		HelloEnglishWebinars status = null;
		try{
			android.util.Log.d("BadgesInfo", "Inside getBadges "+webinarId);
			String where = "webinar_id" + "=?";
			String[] whereGroup = {webinarId + ""};
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.query("helloenglish_webinars", null, where, whereGroup, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				status = new HelloEnglishWebinars();
				status = getSession(cursor);
			}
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
	 * Selects sessions still rated -1 whose start time is at or before now, sorted by start time
	 * ascending, and reads only the first. It therefore returns the earliest one, or null when
	 * none qualify. With unrated sessions from yesterday and from an hour ago it returns
	 * yesterday's, and a session starting tomorrow is skipped until it begins.
	 */
	public static HelloEnglishWebinars getLastUnratedWebinar(){
		HelloEnglishWebinars status = null;
		try{
			CAApplication application = CAApplication.getApplication();
			DatabaseInterface databaseInterface = new DatabaseInterface(application);
			SQLiteDatabase sqLiteDatabase = databaseInterface.getWritableDatabase();
			
			String where = "webinar_rating" + "=? and " + 
			"date_milisec" + "<=?";
			// The current time is taken once per call, in epoch milliseconds to match
			// date_milisec.
			String[] whereGroup = {"-1",System.currentTimeMillis() + "",};
			
			 Cursor cursor = sqLiteDatabase.query("helloenglish_webinars", null, where, whereGroup, null, null, "date_milisec" + " ASC");
			if (cursor.moveToFirst()) {
				
				status = new HelloEnglishWebinars();
				status = getSession(cursor);
				
				
			}
			
			cursor.close();
		}catch(Exception e){
			if(CAUtility.isDebugModeOn){
				e.printStackTrace();
			}
		}
		return status;
	}
	
	/**
	 * Maps the cursor's current row by column name, so the cursor must already be on a row of this
	 * table.
	 */
	public static HelloEnglishWebinars getSession(Cursor cursor){	
		HelloEnglishWebinars score = new HelloEnglishWebinars();
		
		score.webinarId = cursor.getInt(cursor.getColumnIndex("webinar_id"));
		score.date = cursor.getLong(cursor.getColumnIndex("date_milisec"));
		score.teacherName = cursor.getString(cursor.getColumnIndex("teacher_name"));
		score.teacherImage = cursor.getString(cursor.getColumnIndex("teacher_image"));
		score.webinarRating = cursor.getInt(cursor.getColumnIndex("webinar_rating"));
		score.webinarTitle = cursor.getString(cursor.getColumnIndex("webinar_title"));
		score.webinarType = cursor.getString(cursor.getColumnIndex("webinar_type"));
		
		
		return score;
	}
	
	/**
	 * Declaring webinar_id as INTEGER PRIMARY KEY makes it the SQLite row id, so inserting an id
	 * that is already stored is a conflict. _id is a plain column that getValues never fills.
	 */
	public static void onCreate(SQLiteDatabase sqLiteDatabase){
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append("helloenglish_webinars");
		sb.append("(");
		sb.append("_id");
		sb.append(" INTEGER,");
		sb.append("webinar_id");
		sb.append(" INTEGER PRIMARY KEY,");
		sb.append("date_milisec");
		sb.append(" REAL,");
		sb.append("teacher_name");
		sb.append(" TEXT,");
		sb.append("teacher_image");
		sb.append(" TEXT,");
		sb.append("webinar_rating");
		sb.append(" INTEGER,");
		sb.append("webinar_title");
		sb.append(" TEXT,");
		sb.append("webinar_type");
		sb.append(" TEXT)");
		sqLiteDatabase.execSQL(sb.toString());
	}
	
	public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
		// Creates the table only when upgrading from version 98 or earlier, a different threshold
		// from the score and badge tables.
		if (oldVersion <= 98) {
			onCreate(sqLiteDatabase);
		}
	}
	
	/**
	 * webinar_id is included, so updateSession also writes the id back onto the row it matched.
	 */
	public final ContentValues getValues(){
		ContentValues values = new ContentValues();
		
		values.put("webinar_id", webinarId);
		values.put("date_milisec", date);
		values.put("teacher_name", teacherName);
		values.put("teacher_image", teacherImage);
		values.put("webinar_rating", webinarRating);
		values.put("webinar_title", webinarTitle);
		values.put("webinar_type", webinarType);
		
		return values;
	}
	
	@Override
	public String toString(){
		JSONObject jsonObject = new JSONObject();

    	try {
    		jsonObject.put("webinar_id", webinarId);
			jsonObject.put("date_milisec",date);
			jsonObject.put("teacher_name",teacherName);
			jsonObject.put("teacher_image",teacherImage);
			jsonObject.put("webinar_rating", webinarRating);
			jsonObject.put("webinar_title", webinarTitle);
			jsonObject.put("webinar_type", webinarType);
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
		dest.writeInt(webinarId);
		dest.writeLong(date);
		dest.writeString(teacherName);
		dest.writeString(teacherImage);
		dest.writeInt(webinarRating);
		dest.writeString(webinarTitle);
		dest.writeString(webinarType);
	}

	public static final Parcelable.Creator<HelloEnglishWebinars> CREATOR = new Parcelable.Creator<HelloEnglishWebinars>() {
		public HelloEnglishWebinars createFromParcel(Parcel in) {
			return new HelloEnglishWebinars(in);
		}
	
		public HelloEnglishWebinars[] newArray(int size) {
			return new HelloEnglishWebinars[size];
		}
	};

	/**
	 * Reads the seven fields in the order writeToParcel wrote them.
	 */
	public HelloEnglishWebinars(Parcel in) {
		webinarId = in.readInt();
		date = in.readLong();
		teacherName = in.readString();
		teacherImage = in.readString();
		webinarRating = in.readInt();
		webinarTitle = in.readString();
		webinarType = in.readString();
	}
}
