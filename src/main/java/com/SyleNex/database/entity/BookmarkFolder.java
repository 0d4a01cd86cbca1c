/*
 * Keeps the list of bookmark folder names in the SQLite table bookmark_folder, one row per name
 * with a date, and passes a folder between components as a Parcelable. Each static method opens
 * the database through DatabaseInterface on the application context, runs one statement and
 * swallows exceptions, printing them only in debug mode. Rows are keyed by the folder name alone;
 * the bookmarks inside a folder live in bookmark_table and are not touched here, so renaming or
 * deleting a folder leaves them as they are.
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

public class BookmarkFolder implements Parcelable {
	public String bookmarkFolder;
	public String date;
	

	public BookmarkFolder() {

	}


	/**
	 * A name already present is ignored because of CONFLICT_IGNORE and keeps its old date; nothing
	 * is returned, so the caller cannot tell a new folder from an existing one.
	 */
	public static void add(BookmarkFolder b) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();
			db.insertWithOnConflict("bookmark_folder", null, b.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				e.printStackTrace();
		}
	}
	/**
	 * Empties the folder table only; bookmarks in bookmark_table are kept.
	 */
	public static void clearAllBookmark() {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
			database.delete("bookmark_folder", null, null);
		} catch(Exception e) {

			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
	}

	
	
	public static void deleteBookmarkFolder(String folder) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase database = new DatabaseInterface(context).getWritableDatabase();
			database.delete("bookmark_folder", "folder=?", new String[] {folder});
		} catch(Exception e) {

			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
	}
	
	/**
	 * Returns null when the name is not found or the query fails; the primary key allows at most
	 * one match.
	 */
	public static BookmarkFolder getFolder(String Folder) {
		BookmarkFolder b = null;
		Cursor cursor = null;
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase sqLiteDatabase = new DatabaseInterface(context).getReadableDatabase();
			String whereClause = "folder=?";
			String[] whereArgs = {Folder};
			String orderBy = null;
			cursor = sqLiteDatabase.query("bookmark_folder", null, whereClause, whereArgs, null, null, orderBy);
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
	 * Returns only the names, newest first by the TEXT date column, or an empty list when there
	 * are no rows or the query fails.
	 */
	public static ArrayList<String> getAll() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase sqLiteDatabase = new DatabaseInterface(context).getReadableDatabase();
			String whereClause = null;
			String[] whereArgs = null;
			String orderBy = "date DESC";
			cursor = sqLiteDatabase.query("bookmark_folder", null, whereClause, whereArgs, null, null, orderBy);
			if(cursor.moveToFirst()) {
				do {
					String b = cursor.getString(cursor.getColumnIndex("folder"));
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

	public static BookmarkFolder fromCursor(Cursor cursor) {
		BookmarkFolder bookmark = new BookmarkFolder();
		bookmark.bookmarkFolder=cursor.getString(cursor.getColumnIndex("folder"));
		bookmark.date=cursor.getString(cursor.getColumnIndex("date"));
		return bookmark;
	}

	/**
	 * folder is the primary key and NOT NULL, so each name appears once and every row has a name;
	 * _id is never set by getValues.
	 */
	public static void onCreate(SQLiteDatabase db) {
		String CREATE_BOOKMARK_TABLE = "CREATE TABLE bookmark_folder(_id INTEGER,date TEXT,folder TEXT PRIMARY KEY NOT NULL)";

		db.execSQL(CREATE_BOOKMARK_TABLE);

	}

	/**
	 * As in Bookmark, an upgrade from version 45 or lower drops and recreates the table,
	 * discarding every folder.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion <= 45) {
			try {
				db.execSQL("DROP TABLE IF EXISTS bookmark_folder");
				onCreate(db);
			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) 
					CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Finds the row by its old name and overwrites name and date from b, which renames the folder;
	 * renaming onto a name that already exists breaks the primary key, the exception is caught and
	 * -1 is returned, otherwise the result is the rows changed, 0 if the old name is absent.
	 */
	public static int update(String oldFolderValue , BookmarkFolder b) {
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
			return db.update("bookmark_folder", b.getValues(), "folder=?", new String[] {
					oldFolderValue });
		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) 
				CAUtility.printStackTrace(e);
		}
		return -1;
	}

	public final ContentValues getValues() {
		ContentValues cv = new ContentValues();
		cv.put("folder", bookmarkFolder);
		cv.put("date", date);
		return cv;
	}

	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("folder", bookmarkFolder);
			obj.put("date", date);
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
	 * Writes the name and then the date; the Parcel constructor must read them in that same order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(bookmarkFolder);
		parcel.writeString(date);
	}
	
	public static final Creator<BookmarkFolder> CREATOR = new Creator<BookmarkFolder>() {
		@Override
		public BookmarkFolder createFromParcel(final Parcel parcel) {
			return new BookmarkFolder(parcel);
		}

		@Override
		public BookmarkFolder[] newArray(final int size) {
			return new BookmarkFolder[size];
		}
	};
	
	public BookmarkFolder(final Parcel parcel) {
		bookmarkFolder = parcel.readString();
		date = parcel.readString();
	}
}
