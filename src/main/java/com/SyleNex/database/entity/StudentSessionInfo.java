/*
 * Persists student session records in a local SQLite table named StudentSessionInfo and carries
 * them between Android components as Parcelables. Every static helper accepts a database handle
 * and, when given null, opens a writable one through DatabaseInterface itself. Writes go through
 * getValues, which maps the ten fields to same-named columns, and reads rebuild objects through
 * the ten-argument constructor. The update overload with addIfNotFound first looks the row up by
 * sessionId and then inserts or updates, so a caller can upsert with one call. onCreate and
 * onUpgrade define the table that every other method depends on.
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
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.student.SessionInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity that defines a student's session info
 * 
 */
public class StudentSessionInfo extends SessionInfo implements Parcelable {

	/**
	 * These four fields add to the ones inherited from SessionInfo (sessionId, sessionStartTime,
	 * sessionStatus, sessionRating, ttl, topicName), which the constructors, getValues and the
	 * Parcel code also set.
	 */
	public String	studentId;
	public int	topicId;
	public String	studentName;
	public String	studentAvatar;

	public StudentSessionInfo() {

	}

	/**
	 * The argument order differs from the column order in onCreate: ttl comes before topicName
	 * here, and every cursor reader passes values in this constructor order.
	 */
	public StudentSessionInfo(int sessionId, String studentId, String sessionStartTime, int topicId, String sessionStatus,
			String studentName, String studentAvatar, int sessionRating, int ttl, String topicName) {
		super();
		this.sessionId = sessionId;
		this.studentId = studentId;
		this.sessionStartTime = sessionStartTime;
		this.topicId = topicId;
		this.sessionStatus = sessionStatus;
		this.studentName = studentName;
		this.studentAvatar = studentAvatar;
		this.sessionRating = sessionRating;
		this.topicName = topicName;
		this.ttl = ttl;
	}

	/**
	 * Wraps the raw values in a new object and delegates to add(db, obj), so both add overloads
	 * share one insert path.
	 */
	public static final boolean add(SQLiteDatabase db, int sessionId, String studentId, String sessionStartTime, int topicId,
			String sessionStatus, String studentName, String studentAvatar, int sessionRating, int ttl, String topicName)
			throws JSONException {

		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}
		return add(db, new StudentSessionInfo(sessionId, studentId, sessionStartTime, topicId, sessionStatus, studentName, studentAvatar, sessionRating, ttl, topicName));
	}

	/**
	 * Returns false when SQLite reports failure with -1. Because sessionId is the INTEGER PRIMARY
	 * KEY, inserting an id that is already stored fails this way rather than overwriting the
	 * existing row.
	 */
	public static final boolean add(SQLiteDatabase db, StudentSessionInfo obj) {
		boolean added = true;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Save the object.
		long rowId = db.insert("StudentSessionInfo", null, obj.getValues());
		if (rowId == -1) {
			added = false;
		}

		return added;
	}
	
	/**
	 * Overwrites every column of the row whose sessionId matches obj.sessionId. The result of
	 * update is the number of rows changed, so a session that is not stored gives 0 and the method
	 * returns false. Null String fields are written as NULL.
	 */
	public static final boolean update(SQLiteDatabase db, StudentSessionInfo obj) {
		boolean added = true;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}
		
		Log.d("dtd", "update session Id is " + obj.toString());

		// Update the object
		String whereClause = "sessionId=?";
		String[] whereArgs = new String[] { String.valueOf(obj.sessionId) };
		long rowId = db.update("StudentSessionInfo", obj.getValues(), whereClause, whereArgs);

		if (rowId <= 0) {
			added = false;
		}
		Log.d("dtd", "st i soa " + added);
		
		Log.d("Popup", "st is "+ added);

		return added;
	}

	/**
	 * Upsert by sessionId: when no row exists, it inserts only if addIfNotFound is true and
	 * otherwise returns false. When a row exists, a fresh object is built from the arguments, so
	 * every stored column is replaced rather than merged. For example, updating stored session 42
	 * with studentAvatar null leaves that row with a NULL avatar.
	 */
	public static final boolean update(SQLiteDatabase db, int sessionId, String studentId, String sessionStartTime, int topicId,
			String sessionStatus, String studentName, String studentAvatar, int sessionRating, int ttl, boolean addIfNotFound, String topicName)
			throws JSONException {

		boolean added = true;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		Log.d("Popup", " upadte sessionId  is " + sessionId);
		StudentSessionInfo obj = get(db, sessionId);

		if (obj == null) {
			if (addIfNotFound) {
				added = add(db, sessionId, studentId, sessionStartTime, topicId, sessionStatus, studentName, studentAvatar, sessionRating, ttl, topicName);
			} else {
				added = false;
			}
		} else {
			obj = new StudentSessionInfo();
			obj.sessionId = sessionId;
			obj.ttl = ttl;
			obj.sessionRating = sessionRating;
			obj.sessionStartTime = sessionStartTime;
			obj.sessionStatus = sessionStatus;
			obj.studentAvatar = studentAvatar;
			obj.studentId = studentId;
			obj.studentName = studentName;
			obj.topicId = topicId;
			obj.topicName = topicName;

			Log.d("dtd", "nweChat i s " + obj);
			added = update(db, obj);
		}

		return added;
	}

	/**
	 * These keys must match the column names created in onCreate, because both insert and update
	 * take their values from here.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();

		values.put("sessionId", sessionId);
		values.put("studentId", studentId);
		values.put("sessionStartTime", sessionStartTime);
		values.put("topicId", topicId);
		values.put("sessionStatus", sessionStatus);
		values.put("studentName", studentName);
		values.put("studentAvatar", studentAvatar);
		values.put("sessionRating", sessionRating);
		values.put("ttl", ttl);
		values.put("topicName", topicName);

		return values;
	}
	
	/**
	 * Returns the first row with the given rating whose studentId differs from the USER_HELLO_CODE
	 * preference, or null when no row matches. The preference defaults to an empty string when
	 * unset. No ORDER BY is given, so SQLite decides which matching row comes first. The rating in
	 * the result is the argument, which equals the stored value because of the filter.
	 */
	public static final StudentSessionInfo getUnratedSession(SQLiteDatabase db, int sessionRating) throws JSONException {
		StudentSessionInfo obj = null;

		// Check for db. If not initialized, do it now.
		String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "");
		// The hello code is read whether the database is opened here or supplied by the caller.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Get the first session with this rating that is not the user's own.
		String selection = "sessionRating=? and studentId!=?";
		String selectionArgs[] = new String[] { String.valueOf(sessionRating), helloCode };
		Cursor cursor = db.query("StudentSessionInfo", null, selection,	selectionArgs, null, null, null);
		try {
			Log.d("RateStudentSession", "20111: TRy ");
			if (cursor.moveToFirst()) {
				Log.d("RateStudentSession", "20111: TRy  IF ");
				obj = new StudentSessionInfo(cursor.getInt(cursor.getColumnIndex("sessionId")), cursor.getString(cursor.getColumnIndex("studentId")), cursor.getString(cursor.getColumnIndex("sessionStartTime")), cursor.getInt(cursor.getColumnIndex("topicId")), cursor.getString(cursor.getColumnIndex("sessionStatus")), cursor.getString(cursor.getColumnIndex("studentName")), cursor.getString(cursor.getColumnIndex("studentAvatar")), sessionRating,cursor.getInt(cursor.getColumnIndex("ttl")),cursor.getString(cursor.getColumnIndex("topicName")));				
			}
		} finally {
			cursor.close();
		}
		Log.d("RateStudentSession", "20113:  " + obj);
		return obj;
	}

	/**
	 * Looks up one session by primary key and returns null if it is absent. The upsert overload of
	 * update relies on that null to choose between insert and update.
	 */
	public static final StudentSessionInfo get(SQLiteDatabase db, int sessionId) throws JSONException {

		StudentSessionInfo obj = null;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Get the session if it is already present.
		Log.d("TRE", "20111: " + sessionId);
		String selection = "sessionId=?";
		String selectionArgs[] = new String[] { String.valueOf(sessionId) };
		Cursor cursor = db.query("StudentSessionInfo", null, selection,	selectionArgs, null, null, null);
		try {
			Log.d("TRE", "20111: TRy ");
			if (cursor.moveToFirst()) {
				Log.d("TRE", "20111: TRy  IF ");
			obj = new StudentSessionInfo(sessionId, cursor.getString(cursor.getColumnIndex("studentId")), cursor.getString(cursor.getColumnIndex("sessionStartTime")), cursor.getInt(cursor.getColumnIndex("topicId")), cursor.getString(cursor.getColumnIndex("sessionStatus")), cursor.getString(cursor.getColumnIndex("studentName")), cursor.getString(cursor.getColumnIndex("studentAvatar")), cursor.getInt(cursor.getColumnIndex("sessionRating")),cursor.getInt(cursor.getColumnIndex("ttl")),cursor.getString(cursor.getColumnIndex("topicName")));
			}
		} finally {
			cursor.close();
		}

		Log.d("TRE", "20113:  " + obj);
		return obj;
	}

	/**
	 * Loads every session into a list, which is empty when the table is empty. sessionStartTime is
	 * a TEXT column, so the descending order is a text comparison and matches time order only for
	 * formats that sort that way as text.
	 */
	public static final ArrayList<StudentSessionInfo> get(SQLiteDatabase db) throws JSONException {

		ArrayList<StudentSessionInfo> infoList = new ArrayList<StudentSessionInfo>();

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Get all sessions, newest first.
		String orderBy = "sessionStartTime DESC";
		// The cursor starts as null so the finally block can skip close when query itself throws.
		Cursor cursor = null;
		try {
			cursor = db.query("StudentSessionInfo", null, null, null, null, null, orderBy);
			if (cursor.moveToFirst()) {
				do {
					infoList.add(new StudentSessionInfo(cursor.getInt(cursor.getColumnIndex("sessionId")), cursor.getString(cursor.getColumnIndex("studentId")), cursor.getString(cursor.getColumnIndex("sessionStartTime")), cursor.getInt(cursor.getColumnIndex("topicId")), cursor.getString(cursor.getColumnIndex("sessionStatus")), cursor.getString(cursor.getColumnIndex("studentName")), cursor.getString(cursor.getColumnIndex("studentAvatar")), cursor.getInt(cursor.getColumnIndex("sessionRating")),cursor.getInt(cursor.getColumnIndex("ttl")),cursor.getString(cursor.getColumnIndex("topicName"))));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;
	}

	/**
	 * Get number of student sessions
	 * @param db
	 * @return
	 * @throws JSONException
	 */
	public static final int getStudentSessionsCount(SQLiteDatabase db) throws JSONException {

		int count = 0;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Get the count.
		Cursor cursor = null;
		try {
			// Counts by fetching every row and reading the cursor's row count, which gives 0 for
			// an empty table.
			cursor = db.query("StudentSessionInfo", null, null, null, null, null, null);

			count = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * sessionId is declared INTEGER PRIMARY KEY, so each session id can have at most one row,
	 * which the add and update methods depend on.
	 */
	public static void onCreate(SQLiteDatabase db) {
		String createStudentSessionInfoTableSQL = "CREATE TABLE " + "StudentSessionInfo" + "(" + "sessionId" + " INTEGER PRIMARY KEY," + "studentId" + " TEXT," + "sessionStartTime" + " TEXT," + "topicId" + " INTEGER," + "sessionStatus" + " TEXT," + "studentName" + " TEXT," + "studentAvatar" + " TEXT," + "sessionRating" + " INTEGER," + "topicName" + " TEXT," + "ttl" + " INTEGER" + ")";
		
		db.execSQL(createStudentSessionInfoTableSQL);
	}

	/**
	 * Only a database coming from version 72 or earlier gets the table created; for example,
	 * oldVersion 70 runs onCreate while oldVersion 73 does nothing. If the table already exists,
	 * CREATE TABLE throws and the error is caught, with a stack trace printed only in debug mode.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 72) {
			try {
				onCreate(db);
			} catch (Throwable e) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly, so adding
	 * a field means changing both methods the same way.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(sessionId);
		out.writeString(studentId);
		out.writeString(sessionStartTime);
		out.writeInt(topicId);
		out.writeString(sessionStatus);
		out.writeString(studentName);
		out.writeString(studentAvatar);
		out.writeInt(sessionRating);
		out.writeInt(ttl);
		out.writeString(topicName);
	}

	/**
	 * Required by the Parcelable contract; createFromParcel rebuilds each instance through the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<StudentSessionInfo>	CREATOR						= new Parcelable.Creator<StudentSessionInfo>() {
																				public StudentSessionInfo createFromParcel(Parcel in) {
																					return new StudentSessionInfo(in);
																				}

																				public StudentSessionInfo[] newArray(int size) {
																					return new StudentSessionInfo[size];
																				}
																			};

	public StudentSessionInfo(Parcel in) {
		sessionId = in.readInt();
		studentId = in.readString();
		sessionStartTime = in.readString();
		topicId = in.readInt();
		sessionStatus = in.readString();
		studentName = in.readString();
		studentAvatar = in.readString();
		sessionRating = in.readInt();
		ttl = in.readInt();
		topicName = in.readString();
	}

	/**
	 * Renders the fields as a JSON string for logging. org.json drops a key whose value is null,
	 * so unset strings are left out rather than shown as null.
	 */
	@Override
	public String toString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sessionId", sessionId);
			jsonObj.put("studentId", studentId);
			jsonObj.put("sessionStartTime", sessionStartTime);
			jsonObj.put("topicId", topicId);
			jsonObj.put("sessionStatus", sessionStatus);
			jsonObj.put("studentName", studentName);
			jsonObj.put("studentAvatar", studentAvatar);
			jsonObj.put("sessionRating", sessionRating);
			jsonObj.put("ttl", ttl);
			jsonObj.put("topicName", topicName);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return jsonObj.toString();
	}


}
