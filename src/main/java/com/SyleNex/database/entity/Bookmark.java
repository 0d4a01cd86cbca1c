/*
 * Maps one saved bookmark to a row of the SQLite table bookmark_table and back, and carries it
 * between Android components as a Parcelable. Each static method opens a database through
 * DatabaseInterface on the application context, runs one statement, and swallows any exception,
 * printing it only when CAUtility.isDebugModeOn is set. getValues turns the fields into columns
 * for add and update, while fromCursor turns a row back into fields for get, getAll and
 * getAllByFolder. A row is identified by the pair of bookmark_id and type, so every lookup, update
 * and single delete filters on both.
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

public class Bookmark implements Parcelable {
	public String bookmarkId;
	public String bookmarkHeading;
	public String bookmarkTitle;
	public String bookmarkNote;
	public int bookmarkType;
	public String bookmarkDate;
	public String bookmarkFolder;
	public String bookmarkLanguage;
	public String bookmarkImageName;
	public String org;
	/**
	 * The four extra fields are stored one column higher than their number: bookmarkData1 goes to
	 * data2 through bookmarkData4 to data5, the same way in getValues, fromCursor and toString.
	 */
	public String bookmarkData1;
	public String bookmarkData2;
	public String bookmarkData3;
	public String bookmarkData4;
	
	public Bookmark() {
		
	}

	/**
	 * Reads the row at the cursor's current position, so the caller must already have moved the
	 * cursor onto a row; columns are found by name, so their order in the query does not matter.
	 */
	public static Bookmark fromCursor(Cursor cursor) {
		Bookmark bookmark = new Bookmark();
		bookmark.bookmarkId = cursor.getString(cursor.getColumnIndex("bookmark_id"));
		bookmark.bookmarkHeading = cursor.getString(cursor.getColumnIndex("heading"));
		bookmark.bookmarkTitle = cursor.getString(cursor.getColumnIndex("title"));
		bookmark.bookmarkNote = cursor.getString(cursor.getColumnIndex("note"));
		bookmark.bookmarkType = cursor.getInt(cursor.getColumnIndex("type"));
		bookmark.bookmarkDate = cursor.getString(cursor.getColumnIndex("date"));
		bookmark.bookmarkFolder = cursor.getString(cursor.getColumnIndex("folder"));
		bookmark.bookmarkLanguage = cursor.getString(cursor.getColumnIndex("language"));
		bookmark.bookmarkImageName = cursor.getString(cursor.getColumnIndex("imagename"));
		bookmark.org = cursor.getString(cursor.getColumnIndex("org"));
		bookmark.bookmarkData1 = cursor.getString(cursor.getColumnIndex("data2"));
		bookmark.bookmarkData2 = cursor.getString(cursor.getColumnIndex("data3"));
		bookmark.bookmarkData3 = cursor.getString(cursor.getColumnIndex("data4"));
		bookmark.bookmarkData4 = cursor.getString(cursor.getColumnIndex("data5"));
		return bookmark;
	}

	/**
	 * Returns the new row id, or -1 both when an exception is caught and when SQLite ignores the
	 * insert because a row with the same bookmark_id and type already exists; in that second case
	 * the stored row keeps its old values, so changing it needs update.
	 */
	public static long add(Bookmark b) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase sqLiteDatabase = new DatabaseInterface(context).getWritableDatabase();
			return sqLiteDatabase.insertWithOnConflict("bookmark_table", null, b.getValues(), 
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Deletes every row of bookmark_table but leaves the table itself and the folder names in
	 * bookmark_folder in place.
	 */
	public static void clearAllBookmark() {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
			database.delete("bookmark_table", null, null);
		} catch(Exception e) {

			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
	}

	/**
	 * Returns the number of rows removed, which is 0 or 1 given the primary key on bookmark_id and
	 * type, or -1 if an exception is caught; type is bound as a string such as "3", which the
	 * INTEGER column's affinity matches against the stored 3.
	 */
	public static int deleteBookmark(String bookmarkId, int type) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
			return database.delete("bookmark_table", "bookmark_id=? and type=?", new String[] {bookmarkId, String.valueOf(type)});
		} catch(Exception e) {

			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
		return -1;
	}
	
	/**
	 * Removes only the bookmarks filed under this folder; the folder's own row in bookmark_folder
	 * is removed separately by BookmarkFolder.deleteBookmarkFolder.
	 */
	public static void deleteBookmarkFolder(String folder) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
			database.delete("bookmark_table", "folder=?", new String[] {folder});
		} catch(Exception e) {

			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
	}
	
	/**
	 * Returns null when no row matches or an exception is caught; at most one row can match
	 * because bookmark_id and type form the primary key.
	 */
	public static Bookmark get(String bookmarkId, int type) {
		Bookmark b = null;
		Cursor cursor = null;
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase sqLiteDatabase = new DatabaseInterface(context).getReadableDatabase();
			String whereClause = "bookmark_id=? and type=?";
			String[] whereArgs = {bookmarkId, String.valueOf(type)};
			String orderBy = null;
			cursor = sqLiteDatabase.query("bookmark_table", null, whereClause, whereArgs, null, null, orderBy);
			if(cursor.moveToFirst()) {
				b = fromCursor(cursor);
			}
			cursor.close();
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}

		return b;
	}
	
	/**
	 * Returns every bookmark, newest first by the date column, or an empty list when the table is
	 * empty or the query fails; since date is TEXT, the order is by string comparison and is
	 * chronological only if stored dates sort that way as text.
	 */
	public static ArrayList<Bookmark> getAll() {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		Cursor cursor = null;
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase sqLiteDatabase = new DatabaseInterface(context).getReadableDatabase();
			String whereClause = null;
			String[] whereArgs = null;
			String orderBy = "date DESC";
			cursor = sqLiteDatabase.query("bookmark_table", null, whereClause, whereArgs, null, null, orderBy);
			// moveToFirst is false on an empty result, which skips the do-while so no row is read
			// that does not exist.
			if(cursor.moveToFirst()) {
				do {
					Bookmark b = fromCursor(cursor);
					list.add(b);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}

		return list;
	}

	/**
	 * Works like getAll but keeps only rows whose folder equals the argument exactly.
	 */
	public static ArrayList<Bookmark> getAllByFolder(String folder) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		Cursor cursor = null;
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase sqLiteDatabase = new DatabaseInterface(context).getReadableDatabase();
			String whereClause = "folder=?";
			String[] whereArgs = new String[] {folder};
			String orderBy = "date DESC";
			cursor = sqLiteDatabase.query("bookmark_table", null, whereClause, whereArgs, null, null, orderBy);
			if(cursor.moveToFirst()) {
				do {
					Bookmark b = fromCursor(cursor);
					list.add(b);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}

		return list;
	}

	/**
	 * The composite primary key lets the same bookmark_id exist once per type; _id is never
	 * written by getValues, so it stays NULL.
	 */
	public static void onCreate(SQLiteDatabase db) {
		String CREATE_BOOKMARK_TABLE = "CREATE TABLE bookmark_table(_id INTEGER,bookmark_id TEXT,heading TEXT,"
				+ "title TEXT,note TEXT,folder TEXT,type INTEGER,date TEXT,language TEXT,imagename TEXT,org TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,PRIMARY KEY("
				+ "bookmark_id,type))";

		db.execSQL(CREATE_BOOKMARK_TABLE);
	}


	/**
	 * Upgrading from version 45 or lower drops and recreates the table, losing all stored
	 * bookmarks; for example 45 to 50 empties it, while 46 to 50 keeps it unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion <= 45) {
			try {
				db.execSQL("DROP TABLE IF EXISTS bookmark_table");
				onCreate(db);
			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) 
					CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Matches the row by the object's own bookmarkId and bookmarkType and rewrites every column
	 * from getValues, so it cannot move a bookmark to another id or type; returns the rows
	 * changed, 0 if none match, or -1 if an exception is caught.
	 */
	public static int update(Bookmark b) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
			return db.update("bookmark_table", b.getValues(), "bookmark_id=? and type=?", new String[] {
					b.bookmarkId,
					String.valueOf(b.bookmarkType)});
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
		return -1;
	}

	public final ContentValues getValues() {
		ContentValues cv = new ContentValues();
		cv.put("bookmark_id", bookmarkId);
		cv.put("heading", bookmarkHeading);
		cv.put("title", bookmarkTitle);
		cv.put("note", bookmarkNote);
		cv.put("type", bookmarkType);
		cv.put("folder", bookmarkFolder);
		cv.put("date", bookmarkDate);
		cv.put("language", bookmarkLanguage);
		cv.put("imagename", bookmarkImageName);
		cv.put("org", org);
		cv.put("data2", bookmarkData1);
		cv.put("data3", bookmarkData2);
		cv.put("data4", bookmarkData3);
		cv.put("data5", bookmarkData4);
		return cv;
	}

	/**
	 * Builds a JSON object keyed by the column names, so bookmarkData1 appears under data2; a
	 * JSONException is only logged, and whatever was put so far is returned.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("bookmark_id", bookmarkId);
			obj.put("heading", bookmarkHeading);
			obj.put("title", bookmarkTitle);
			obj.put("note", bookmarkNote);
			obj.put("type", bookmarkType);
			obj.put("folder", bookmarkFolder);
			obj.put("date", bookmarkDate);
			obj.put("language", bookmarkLanguage);
			obj.put("imagename", bookmarkImageName);
			obj.put("org", org);
			obj.put("data2", bookmarkData1);
			obj.put("data3", bookmarkData2);
			obj.put("data4", bookmarkData3);
			obj.put("data5", bookmarkData4);
		} catch (JSONException je) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(je);
		}
		return obj.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values in a Parcel carry no names, so this order must match the Parcel constructor exactly;
	 * folder is written before date in both.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(bookmarkId);
		parcel.writeString(bookmarkHeading);
		parcel.writeString(bookmarkTitle);
		parcel.writeString(bookmarkNote);
		parcel.writeInt(bookmarkType);
		parcel.writeString(bookmarkFolder);
		parcel.writeString(bookmarkDate);
		parcel.writeString(bookmarkLanguage);
		parcel.writeString(bookmarkImageName);
		parcel.writeString(org);
		parcel.writeString(bookmarkData1);
		parcel.writeString(bookmarkData2);
		parcel.writeString(bookmarkData3);
		parcel.writeString(bookmarkData4);
	}
	
	public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
		@Override
		public Bookmark createFromParcel(final Parcel parcel) {
			return new Bookmark(parcel);
		}

		@Override
		public Bookmark[] newArray(final int size) {
			return new Bookmark[size];
		}
	};
	
	/**
	 * Reads the fields back in the same order writeToParcel wrote them.
	 */
	public Bookmark(final Parcel parcel) {
		bookmarkId = parcel.readString();
		bookmarkHeading = parcel.readString();
		bookmarkTitle = parcel.readString();
		bookmarkNote = parcel.readString();
		bookmarkType = parcel.readInt();
		bookmarkFolder = parcel.readString();
		bookmarkDate = parcel.readString();
		bookmarkLanguage = parcel.readString();
		bookmarkImageName = parcel.readString();
		org = parcel.readString();
		bookmarkData1 = parcel.readString();
		bookmarkData2 = parcel.readString();
		bookmarkData3 = parcel.readString();
		bookmarkData4 = parcel.readString();
	}
}
