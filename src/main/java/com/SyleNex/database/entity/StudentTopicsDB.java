/*
 * Stores student topics in a local SQLite table named StudentTopicsDB and passes them between
 * Android components as Parcelables. Each Java field maps to a column whose name adds an s prefix,
 * for example topicId to stopicId; getValues does this mapping for writes and the readers name the
 * columns directly. Every static helper opens a writable database through DatabaseInterface when
 * handed null. updateOrAdd and the addIfNotFound overload of update look a topic up by id before
 * choosing between insert and update. The list queries filter by language, and optionally by
 * status, and return rows ordered by id.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity that defines a student topic
 * 
 */
public class StudentTopicsDB implements Parcelable {

	public String	topicLang;
	public String	topicStatus;
	public String	topicName;
	public int topicId;

	public StudentTopicsDB() {

	}

	/**
	 * The parameter order is id, name, language, status, which differs from the field declaration
	 * order; the cursor readers follow this parameter order.
	 */
	public StudentTopicsDB(int topicId, String topicName, String topicLang, String topicStatus) {
		super();
		this.topicId = topicId;
		this.topicName = topicName;
		this.topicLang = topicLang;
		this.topicStatus = topicStatus;
	}

	public static final boolean add(SQLiteDatabase db, int topicId, String topicName, String topicLang, String topicStatus)
			throws JSONException {

		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}
		return add(db, new StudentTopicsDB(topicId, topicName, topicLang, topicStatus));
	}

	/**
	 * Returns false when insert reports -1. stopicId is the INTEGER PRIMARY KEY, so a topic id
	 * that is already stored fails this way instead of being replaced.
	 */
	public static final boolean add(SQLiteDatabase db, StudentTopicsDB obj) {
		boolean added = true;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Save the object.
		long rowId = db.insert("StudentTopicsDB", null, obj.getValues());
		if (rowId == -1) {
			added = false;
		}

		return added;
	}
	
	/**
	 * Before writing, every stored topic with the same language is fetched and logged, and a
	 * JSONException there is only printed, so the update still runs. The update then replaces all
	 * four columns of the row matching obj.topicId and returns true only when at least one row
	 * changed.
	 */
	public static final boolean update(SQLiteDatabase db, StudentTopicsDB obj) {
		boolean added = false;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}
		
		// Log the topics of the same language
		try {
			ArrayList<StudentTopicsDB> list = get(db, obj.topicLang);
			for(int i =0; i<list.size(); i++) {
				Log.d("dtd", "61: "+list.get(i));
			}
		} catch (JSONException e1) {
			Log.d("dtd", "62");
			CAUtility.printStackTrace(e1);
		}
		// Update the object
		String whereClause = "stopicId=?";
		String[] whereArgs = new String[] { String.valueOf(obj.topicId) };
		long rowId = db.update("StudentTopicsDB", obj.getValues(), whereClause, whereArgs);

		if (rowId > 0) {
			added = true;
		}
		
		return added;
	}

	/**
	 * Upsert by topic id: a missing topic is inserted only when addIfNotFound is true, and an
	 * existing one has all its columns overwritten with the arguments.
	 */
	public static final boolean update(SQLiteDatabase db, int sId, String sName, String sLang, String sStatus, boolean addIfNotFound)
			throws JSONException {

		boolean added = false;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		StudentTopicsDB obj = get(db, sId);

		if (obj == null) {
			if (addIfNotFound) {
				added = add(db, sId, sName, sLang, sStatus);
			} else {
				added = false;
			}
		} else {
			added = update(db, new StudentTopicsDB(sId, sName, sLang, sStatus));
		}

		return added;
	}
	
	/**
	 * Does the same work as the update overload with addIfNotFound set to true, but takes a
	 * ready-made object. It inserts when get returns null and otherwise updates.
	 */
	public static final boolean updateOrAdd(SQLiteDatabase db, StudentTopicsDB obj)
			throws JSONException {
		
		boolean added = false;
		
		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}
		
		StudentTopicsDB chatPrsent = null;
		chatPrsent = get(db, obj.topicId);
		Log.d("TopicREvamp", "chatPrsent is "+chatPrsent);
		
		if(chatPrsent == null) {
			added = add(db, obj);
		}
		else {
			added = update(db, obj);
		}
		
		return added;
	}

	/**
	 * The keys are the s-prefixed column names from onCreate, not the field names, so both insert
	 * and update must use this method.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();

		values.put("stopicId", topicId);
		values.put("stopicName", topicName);
		values.put("stopicLang", topicLang);
		values.put("stopicStatus", topicStatus);

		return values;
	}

	/**
	 * Returns null when no row has this id. The id in the result is the argument rather than a
	 * value read from the cursor, and it equals the stored value because of the filter.
	 */
	public static final StudentTopicsDB get(SQLiteDatabase db, int topicId) throws JSONException {

		StudentTopicsDB obj = null;

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		// Get the topic if it is already present.
		String selection = "stopicId=?";
		String selectionArgs[] = new String[] { String.valueOf(topicId) };
		Cursor cursor = db.query("StudentTopicsDB", null, selection,	selectionArgs, null, null, null);
		try {
			Log.d("TRE", "20111: TRy ");
			if (cursor.moveToFirst()) {
				Log.d("TRE", "20111: TRy  IF ");
				obj = new StudentTopicsDB(topicId, cursor.getString(cursor.getColumnIndex("stopicName")), cursor.getString(cursor.getColumnIndex("stopicLang")), cursor.getString(cursor.getColumnIndex("stopicStatus")));				
			}			
		} finally {
			cursor.close();
		}
		Log.d("TRE", "20113:  " + obj);
		return obj;
	}

	/**
	 * Returns the topics whose language equals topicLang, sorted by id ascending, or an empty
	 * list. String.valueOf turns a null topicLang into the text "null", so a null argument matches
	 * only rows that store that text and never rows holding NULL.
	 */
	public static final ArrayList<StudentTopicsDB> get(SQLiteDatabase db, String topicLang) throws JSONException {

		ArrayList<StudentTopicsDB> infoList = new ArrayList<StudentTopicsDB>();

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		String selection = "stopicLang=?";
		String[] selectionArgs = new String[]{String.valueOf(topicLang)};

		String orderBy = "stopicId ASC";
		Cursor cursor = null;
		try {
			cursor = db.query("StudentTopicsDB", null, selection, selectionArgs, null, null, orderBy);
			if (cursor.moveToFirst()) {
				do {
					infoList.add(new StudentTopicsDB(cursor.getInt(cursor.getColumnIndex("stopicId")), cursor.getString(cursor.getColumnIndex("stopicName")), cursor.getString(cursor.getColumnIndex("stopicLang")), cursor.getString(cursor.getColumnIndex("stopicStatus"))));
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
	 * Works like the language query, with status added as a second equality filter; a row must
	 * match both to be returned.
	 */
	public static final ArrayList<StudentTopicsDB> get(SQLiteDatabase db, String topicLang, String topicStatus) 
			throws JSONException {

		ArrayList<StudentTopicsDB> infoList = new ArrayList<StudentTopicsDB>();

		// Check for db. If not initialized, do it now.
		if (db == null) {
			CAApplication context = CAApplication.getApplication();
			db = new DatabaseInterface(context).getWritableDatabase();
		}

		String selection = "stopicLang=? and stopicStatus=?";
		String[] selectionArgs = new String[]{String.valueOf(topicLang), String.valueOf(topicStatus)};

		String orderBy = "stopicId ASC";
		Cursor cursor = null;
		try {
			cursor = db.query("StudentTopicsDB", null, selection, selectionArgs, null, null, orderBy);
			if (cursor.moveToFirst()) {
				do {
					infoList.add(new StudentTopicsDB(cursor.getInt(cursor.getColumnIndex("stopicId")), cursor.getString(cursor.getColumnIndex("stopicName")), cursor.getString(cursor.getColumnIndex("stopicLang")), cursor.getString(cursor.getColumnIndex("stopicStatus"))));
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
	 * stopicId is declared INTEGER PRIMARY KEY, so each topic id can have at most one row.
	 */
	public static void onCreate(SQLiteDatabase db) {
		String createStudentTopicsDBTableSQL = "CREATE TABLE " + "StudentTopicsDB" + "(" + "stopicId" + " INTEGER PRIMARY KEY," + "stopicName" + " TEXT," + "stopicLang" + " TEXT," + "stopicStatus" + " TEXT" + ")";
		
		db.execSQL(createStudentTopicsDBTableSQL);
	}

	/**
	 * Follows the same rule as the session table: only oldVersion 72 or lower runs onCreate, and a
	 * failure such as a table that already exists is caught, with a stack trace printed only in
	 * debug mode.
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
	 * The write order must match the Parcel constructor's read order: id, name, language, status.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(topicId);
		out.writeString(topicName);
		out.writeString(topicLang);
		out.writeString(topicStatus);
	}

	public static final Parcelable.Creator<StudentTopicsDB>	CREATOR						= new Parcelable.Creator<StudentTopicsDB>() {
																				public StudentTopicsDB createFromParcel(Parcel in) {
																					return new StudentTopicsDB(in);
																				}

																				public StudentTopicsDB[] newArray(int size) {
																					return new StudentTopicsDB[size];
																				}
																			};

	public StudentTopicsDB(Parcel in) {
		topicId = in.readInt();
		topicName = in.readString();
		topicLang = in.readString();
		topicStatus = in.readString();
	}

	/**
	 * Uses the column names rather than the field names as JSON keys, and null strings are left
	 * out of the output.
	 */
	@Override
	public String toString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("stopicId", topicId);
			jsonObj.put("stopicName", topicName);
			jsonObj.put("stopicLang", topicLang);
			jsonObj.put("stopicStatus", topicStatus);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return jsonObj.toString();
	}


}
