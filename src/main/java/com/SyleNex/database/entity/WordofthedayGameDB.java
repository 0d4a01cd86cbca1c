package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordofthedayGameDB implements Parcelable {
	public String wordid;
	public String questionword;
	public String worddata;
	public String lastedit;
	public int attemptsremaining;
	public String lastattempt;
	public int streak;
	public int correctcount;
	public int incorrectcount;
	public String group;
	public String last_3_attempts;

	public static final Creator<WordofthedayGameDB> CREATOR = new Creator<WordofthedayGameDB>() {

		@Override
		public WordofthedayGameDB createFromParcel(Parcel parcel) {
			return new WordofthedayGameDB(parcel);
		}

		@Override
		public WordofthedayGameDB[] newArray(int size) {
			return new WordofthedayGameDB[size];
		}
	};

	/**
	 * No-argument constructor
	 */
	public WordofthedayGameDB() {

	}

	/**
	 * Partial constructor
	 *
	 * @param parcel Parcel object to read data from
	 */
	public WordofthedayGameDB(Parcel parcel) {
		// Read order must match writeToParcel exactly, including where the ints fall between the
		// strings, or every later field shifts.
		this.wordid = parcel.readString();
		this.questionword = parcel.readString();
		this.worddata = parcel.readString();
		this.lastedit = parcel.readString();
		this.attemptsremaining = parcel.readInt();
		this.lastattempt = parcel.readString();
		this.streak = parcel.readInt();
		this.correctcount = parcel.readInt();
		this.incorrectcount = parcel.readInt();
		this.group = parcel.readString();
		this.last_3_attempts = parcel.readString();
	}

	/**
	 * Method to create table word of the day in database
	 *
	 * @param sqLiteDatabase Writable database object
	 */
	public static void onCreate(SQLiteDatabase sqLiteDatabase) {

		//Word of the day Table Create Query.
		final String CADB = "CREATE TABLE wordodtheday_table(" +

				"id TEXT PRIMARY KEY," +
				"question_word TEXT," +
				"word_data TEXT," +
				"last_edit TEXT," +
				"attempts_remaining INTEGER," +
				"last_attempt TEXT," +
				"streak INTEGER," +
				"correct_count INTEGER," +
				"incorrect_count INTEGER," +
				"group_wod TEXT," +
				"last_3_attempts TEXT)";


		// Execute query
		sqLiteDatabase.execSQL(CADB);
	}

	/**
	 * Method to perform database upgrade for word of the day table in case of any conflict with existing database, If any
	 *
	 * @param sqLiteDatabase Writable database object
	 * @param oldVersion     Old database version
	 * @param newVersion     New database version
	 */
	public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Only old versions 1 to 46 create the table; from 47 on nothing runs here. A failing
		// create is swallowed and only printed in debug mode.
		switch (oldVersion) {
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
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
				try {
					WordofthedayGameDB.onCreate(sqLiteDatabase);
				} catch (Exception e) {
					if (CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
				break;
		}
	}

	/**
	 * Method to add word of the day Data in database
	 *
	 * @param wordofthedaygamedb WordofthedayGameDB object
	 * @return row id of the inserted row, or -1 on failure
	 */
	public static long add(WordofthedayGameDB wordofthedaygamedb) {

		long rowId = -1;
		try {
			CAApplication context = CAApplication.getApplication();
			SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();

			// id is the primary key, so an id that already exists leaves the old row untouched and
			// returns -1, the same value as a caught failure. Use update to change an existing
			// row.
			rowId = db.insertWithOnConflict("wordodtheday_table", null, wordofthedaygamedb.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Method to delete all word of the day rows from database
	 */
	public static void clearAllBookmark() {
		// Deletes every row of every group.
		try {
			CAApplication context = CAApplication.getApplication();
			new DatabaseInterface(context).getWritableDatabase().delete("wordodtheday_table", null, null);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Method to fetch word of the day Object from database
	 *
	 * @param wordid word ID
	 */
	public static WordofthedayGameDB get(String wordid) {
		// Returns null both when the id is absent and when the query fails.
		WordofthedayGameDB wordofthedaygamedb = null;
		try {
			CAApplication context = CAApplication.getApplication();

			String selection = "id=?";
			String[] selectionArgs = {wordid};

			Cursor cursor = new DatabaseInterface(context).getReadableDatabase().query("wordodtheday_table", null, selection, selectionArgs, null, null, null);

			// Extract values from cursor.
			if (cursor.moveToFirst()) {
				wordofthedaygamedb = new WordofthedayGameDB();
				wordofthedaygamedb.wordid = cursor.getString(cursor.getColumnIndex("id"));
				wordofthedaygamedb.questionword = cursor.getString(cursor.getColumnIndex("question_word"));
				wordofthedaygamedb.worddata = cursor.getString(cursor.getColumnIndex("word_data"));
				wordofthedaygamedb.lastedit = cursor.getString(cursor.getColumnIndex("last_edit"));
				wordofthedaygamedb.attemptsremaining = cursor.getInt(cursor.getColumnIndex("attempts_remaining"));
				wordofthedaygamedb.lastattempt = cursor.getString(cursor.getColumnIndex("last_attempt"));
				wordofthedaygamedb.streak = cursor.getInt(cursor.getColumnIndex("streak"));
				wordofthedaygamedb.correctcount = cursor.getInt(cursor.getColumnIndex("correct_count"));
				wordofthedaygamedb.incorrectcount = cursor.getInt(cursor.getColumnIndex("incorrect_count"));
				wordofthedaygamedb.group = cursor.getString(cursor.getColumnIndex("group_wod"));
				wordofthedaygamedb.last_3_attempts = cursor.getString(cursor.getColumnIndex("last_3_attempts"));
			}
			// Close cursor.
			cursor.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return wordofthedaygamedb;
	}

	/**
	 * Method to fetch all word of the day rows of a group as JSON
	 */
	public static JSONArray getAll(int wordgroup) {
		JSONArray ob = new JSONArray();
		try {
			CAApplication context = CAApplication.getApplication();

			SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
			// group_wod is TEXT, so the integer in the selection is compared as text. Within equal
			// attempts_remaining the ratio is computed as a real number: 3 correct and 1 incorrect
			// gives 0.75. A word with no attempts divides by
			// zero, yields NULL and sorts first.
			Cursor cursor = null;
			// Retrieve all entries of the group.
			cursor = db.query("wordodtheday_table", null, "group_wod=" + wordgroup, null, null, null, "attempts_remaining DESC, (correct_count*1.0/(correct_count+incorrect_count)) ASC " );

			// Extract values from cursor.
			if (cursor.moveToFirst()) {
				do {
                    // word_data must hold a JSON object. If one row's does not, the exception ends
                    // the loop and the rows read so far are returned. Keys put below overwrite
                    // same-named keys from word_data, and numeric columns go in as strings, e.g.
                    // "3" rather than 3.
                    JSONObject jo=new JSONObject(cursor.getString(cursor.getColumnIndex("word_data")));
                    jo.put("wordid", cursor.getString(cursor.getColumnIndex("id")));
                    jo.put("questionword", cursor.getString(cursor.getColumnIndex("question_word")));
                    jo.put("lastedit", cursor.getString(cursor.getColumnIndex("last_edit")));
                    jo.put("attemptsremaining", cursor.getString(cursor.getColumnIndex("attempts_remaining")));
                    jo.put("lastattempt", cursor.getString(cursor.getColumnIndex("last_attempt")));
                    jo.put("streak", cursor.getString(cursor.getColumnIndex("streak")));
                    jo.put("correctcount", cursor.getString(cursor.getColumnIndex("correct_count")));
                    jo.put("incorrectcount", cursor.getString(cursor.getColumnIndex("incorrect_count")));
                    jo.put("group", cursor.getString(cursor.getColumnIndex("group_wod")));
                    jo.put("lastattempt", cursor.getString(cursor.getColumnIndex("last_attempt")));
					jo.put("last_3_attempts", cursor.getString(cursor.getColumnIndex("last_3_attempts")));

                    ob.put(jo);

				} while (cursor.moveToNext());
			}
			// Close cursor.
			cursor.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return ob;
	}
	/**
	 * Builds the same array as getAll, with the same group filter, sort order and keys.
	 */
	public static JSONArray getAllforview(int wordgroup) {
		JSONArray ob = new JSONArray();
		try {
			CAApplication context = CAApplication.getApplication();

			SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
			Cursor cursor = null;
			// Retrieve all entries of the group.
			cursor = db.query("wordodtheday_table", null, "group_wod=" + wordgroup, null, null, null, "attempts_remaining DESC, (correct_count*1.0/(correct_count+incorrect_count)) ASC " );

			// Extract values from cursor.
			if (cursor.moveToFirst()) {
				do {
					JSONObject jo=new JSONObject(cursor.getString(cursor.getColumnIndex("word_data")));
					jo.put("wordid", cursor.getString(cursor.getColumnIndex("id")));
					jo.put("questionword", cursor.getString(cursor.getColumnIndex("question_word")));
					jo.put("lastedit", cursor.getString(cursor.getColumnIndex("last_edit")));
					jo.put("attemptsremaining", cursor.getString(cursor.getColumnIndex("attempts_remaining")));
					jo.put("lastattempt", cursor.getString(cursor.getColumnIndex("last_attempt")));
					jo.put("streak", cursor.getString(cursor.getColumnIndex("streak")));
					jo.put("correctcount", cursor.getString(cursor.getColumnIndex("correct_count")));
					jo.put("incorrectcount", cursor.getString(cursor.getColumnIndex("incorrect_count")));
					jo.put("group", cursor.getString(cursor.getColumnIndex("group_wod")));
					jo.put("lastattempt", cursor.getString(cursor.getColumnIndex("last_attempt")));
					jo.put("last_3_attempts", cursor.getString(cursor.getColumnIndex("last_3_attempts")));

					ob.put(jo);

				} while (cursor.moveToNext());
			}
			// Close cursor.
			cursor.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return ob;
	}

	/**
	 * Method to update word of the day row in database
	 *
	 * @param wordofthedaygamedb WordofthedayGameDB Object
	 * @return number of rows affected after updating the data
	 */
	public static int update(WordofthedayGameDB wordofthedaygamedb) {
		// Matches on id alone, whatever the group. Returns 0 when no row has that id, and -1 when
		// the update throws.
		int rowsUpdated = -1;
		try {
			// Get instance to context.
			CAApplication app = CAApplication.getApplication();
			// Get database object for writing and reading.
			SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();
			// Get values to write corresponding to input object.
			ContentValues values = wordofthedaygamedb.getValues();
			String selection = "id=?";
			String[] selectionArgs = {wordofthedaygamedb.wordid};
			rowsUpdated = db.update("wordodtheday_table", values, selection, selectionArgs);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return rowsUpdated;
	}

	/**
	 * Method to get the ContentValues from WordofthedayGameDB object
	 *
	 * @return ContentValues Object
	 */
	public final ContentValues getValues() {
		// Keys must stay identical to the column names in onCreate, since add and update write
		// through them. The field group is stored as group_wod.
		ContentValues values = new ContentValues();
		values.put("id", wordid);
		values.put("question_word", questionword);
		values.put("word_data", worddata);
		values.put("last_edit", lastedit);
		values.put("attempts_remaining", attemptsremaining);
		values.put("last_attempt", lastattempt);
		values.put("streak", streak);
		values.put("correct_count", correctcount);
		values.put("incorrect_count", incorrectcount);
		values.put("group_wod", group);
		values.put("last_3_attempts", last_3_attempts);
		return values;
	}

	/**
	 * @param wordid Id of WordofthedayGameDB Object
	 * @param wordgroup Wordgroup of WordofthedayGameDB Object
	 * @return number of rows affected after deleting the data
	 */
	public static int deleteBookmark(String wordid, int wordgroup) {
		// Deletes only when both id and group match. The group is bound as text, e.g. 3 becomes
		// "3".
		int deleteCount = -1;
		try {
			CAApplication context = CAApplication.getApplication();

			String selection = "id=?" + " AND " + "group_wod=?";
			String[] selectionArgs = {wordid, String.valueOf(wordgroup)};
			deleteCount = new DatabaseInterface(context).getWritableDatabase().delete("wordodtheday_table", selection, selectionArgs);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return deleteCount;
	}

	/**
	 * Method for debugging purposes. Method prints description of WordofthedayGameDB object.
	 */
	@Override
	public String toString() {
		// Uses column names as keys, unlike getAll, which uses field names.
		JSONObject jsonWordData = new JSONObject();

		try {

			jsonWordData.put("id", wordid);
			jsonWordData.put("question_word", questionword);
			jsonWordData.put("word_data", worddata);
			jsonWordData.put("last_edit", lastedit);
			jsonWordData.put("attempts_remaining", attemptsremaining);
			jsonWordData.put("last_attempt", lastattempt);
			jsonWordData.put("streak", streak);
			jsonWordData.put("correct_count", correctcount);
			jsonWordData.put("incorrect_count", incorrectcount);
			jsonWordData.put("group_wod", group);
			jsonWordData.put("last_3_attempts", last_3_attempts);
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return jsonWordData.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Write order must match the Parcel constructor.
		parcel.writeString(this.wordid);
		parcel.writeString(this.questionword);
		parcel.writeString(this.worddata);
		parcel.writeString(this.lastedit);
		parcel.writeInt(this.attemptsremaining);
		parcel.writeString(this.lastattempt);
		parcel.writeInt(this.streak);
		parcel.writeInt(this.correctcount);
		parcel.writeInt(this.incorrectcount);
		parcel.writeString(this.group);
		parcel.writeString(this.last_3_attempts);
	}
}
