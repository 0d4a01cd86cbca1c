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
import java.util.Arrays;

/**
 * A deck stores its words as one separated string. Words must not contain LIST_SEPARATOR, or they
 * split into extra items when converted back to a list.
 */
public class WordDeck implements Parcelable {
	public String deckName;
	public String deckWords;

	public static String LIST_SEPARATOR = "-";

	public static final Creator<WordDeck> CREATOR = new Creator<WordDeck>() {

		@Override
		public WordDeck createFromParcel(Parcel parcel) {
			return new WordDeck(parcel);
		}

		@Override
		public WordDeck[] newArray(int size) {
			return new WordDeck[size];
		}
	};

	/**
	 * No-argument constructor
	 */
	public WordDeck() {

	}

	/**
	 * Method to convert ArrayList<String> to String with "-" separator
	 * @param sourceList
	 */
	public static String convertListToString(ArrayList<String> sourceList) {
		// For ["a","b"] the buffer becomes "a-b-" and the trailing separator is then removed,
		// giving "a-b". An empty list yields "".
		StringBuffer listToString = new StringBuffer();
		for (String text : sourceList) {
			listToString.append(text);
			listToString.append(LIST_SEPARATOR);
		}
		// The last separator is always the one appended after the final item, even when an item
		// itself contains the separator. StringBuffer.delete clamps an end past the length, so
		// only that trailing separator goes.
		int lastIndex = listToString.lastIndexOf(LIST_SEPARATOR);
		if (lastIndex != -1)
			listToString.delete(lastIndex, LIST_SEPARATOR.length() + lastIndex + 1);

		return listToString.toString();
	}

	/**
	 * Method to convert string with "-" separator to ArrayList<String>
	 * @param sourceString Source string having "-" separator
	 */
	public static ArrayList<String> convertStringToList(String sourceString) {
		// split treats the separator as a regular expression and drops trailing empty strings, so
		// "a-b-" gives [a, b] and "a--b" gives [a, "", b]. Input without the separator, including
		// "", becomes a one-item list, and null input throws.
		if (sourceString.contains(LIST_SEPARATOR)) {
			return new ArrayList<String>(Arrays.asList(sourceString.split(LIST_SEPARATOR)));

		} else {
			return new ArrayList<String>(Arrays.asList(sourceString));
		}
	}

	/**
	 * Partial constructor
	 * @param parcel Parcel object to read data from
	 */
	public WordDeck(Parcel parcel) {
		// Read order must match writeToParcel.
		this.deckName = parcel.readString();
		this.deckWords = parcel.readString();
	}

	/**
	 * Method to create table word deck in database
	 * @param sqLiteDatabase Writable database object
	 */
	public static void onCreate(SQLiteDatabase sqLiteDatabase) {
		//WordDeck Table Create Query.
		final String ADAPTIVE_LEARNING_TABLE_CREATE = "CREATE TABLE wordDeck(_id INTEGER PRIMARY KEY,deckName TEXT,deckWords TEXT)";

		// Execute query
		sqLiteDatabase.execSQL(ADAPTIVE_LEARNING_TABLE_CREATE);
	}

	/**
	 * Method to perform database upgrade for wordDeck table in case of any conflict with existing database, If any
	 * @param sqLiteDatabase Writable database object
	 * @param oldVersion Old database version
	 * @param newVersion New database version
	 */
	public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Any database older than version 70 gets the table. A failing create, such as one for a
		// table that already exists, is swallowed and only printed in debug mode.
		if (oldVersion <= 69) {
			try {
				WordDeck.onCreate(sqLiteDatabase);
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Method to add WordDeck Data in database
	 *
	 * @param wordDeck WordDeck object
	 */
	public static void add(WordDeck wordDeck) {
		CAApplication context = CAApplication.getApplication();
		SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();

		// _id is never put in the values, so each call gets a new rowid and CONFLICT_IGNORE has
		// nothing to skip. deckName has no UNIQUE constraint, so adding the same name twice stores
		// two rows.
		db.
				insertWithOnConflict("wordDeck", null, wordDeck.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Method to fetch WordDeck Object from cursor
	 *
	 * @param cursor Cursor object (can't be null, caller needs to make sure of it)
	 * @return WordDeck Object
	 */
	public static WordDeck getDectObject(Cursor cursor) {
		// The cursor must already be on a row that has deckName and deckWords columns.
		WordDeck wordDeck = new WordDeck();

		wordDeck.deckName = cursor.getString(cursor.getColumnIndex("deckName"));
		wordDeck.deckWords = cursor.getString(cursor.getColumnIndex("deckWords"));

		return wordDeck;
	}

	/**
	 * Method to fetch all deck word object from database having deckName contains the session Id
	 * @param sessionId session ID
	 * @return list of word decks
	 */
	public static ArrayList<WordDeck> getSessionDecks(int sessionId) {
		// Matching is a substring LIKE, so session 1 also returns decks whose names contain "11"
		// or "21". An empty list means no deck matched.
		ArrayList<WordDeck> wordDecks = new ArrayList<WordDeck>();
		CAApplication context = CAApplication.getApplication();

		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		Cursor cursor = null;
		// Retrieve all matching entries.
		cursor = db.query("wordDeck", null, "deckName LIKE ?", new String[] {"%" + sessionId + "%"}, null, null, null);

		// Extract values from cursor.
		if (cursor.moveToFirst()) {
			do {
				WordDeck wordDeck = getDectObject(cursor);
				wordDecks.add(wordDeck);
			} while (cursor.moveToNext());
		}
		// Close cursor.
		cursor.close();

		return wordDecks;
	}

	/**
	 * Method to fetch all deck word object from database
	 * @return list of word decks
	 */
	public static ArrayList<WordDeck> getAll() {
		ArrayList<WordDeck> wordDecks = new ArrayList<WordDeck>();
		CAApplication context = CAApplication.getApplication();

		SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
		Cursor cursor = null;
		// Retrieve all entries.
		cursor = db.query("wordDeck", null, null, null, null, null, null);

		// Extract values from cursor.
		if (cursor.moveToFirst()) {
			do {
				WordDeck wordDeck = getDectObject(cursor);
				wordDecks.add(wordDeck);
			} while (cursor.moveToNext());
		}
		// Close cursor.
		cursor.close();

		return wordDecks;
	}

	/**
	 * Method to fetch word deck Object from database
	 * @param deckName deck name
	 */
	public static WordDeck get(String deckName) {
		// Returns null when no deck has this name, and only the first row when several do.
		WordDeck wordDeck = null;
		CAApplication context = CAApplication.getApplication();

		String selection = "deckName=?";
		String[] selectionArgs = {deckName};

		Cursor cursor = new DatabaseInterface(context).getReadableDatabase().query("wordDeck", null, selection, selectionArgs, null, null, null);

		// Extract values from cursor.
		if (cursor.moveToFirst()) {
			wordDeck = getDectObject(cursor);
		}
		// Close cursor.
		cursor.close();

		return wordDeck;
	}

	/**
	 * Method to inset word deck in database
	 * @param deckName
	 */
	public static void insertDeck(String deckName) {
		// deckWords stays null until a later update fills it.
		WordDeck wordDeck = new WordDeck();
		wordDeck.deckName = deckName;
		WordDeck.add(wordDeck);

	}

	/**
	 * Method to update WordDeck in database
	 * @param wordDeck WordDeck Object
	 */
	public static void update(WordDeck wordDeck) {
		// Get instance to context.
		CAApplication app = CAApplication.getApplication();
		// Get database object for writing and reading.
		SQLiteDatabase db = new DatabaseInterface(app).getReadableDatabase();
		// Start a transaction.
		db.beginTransaction();
		// Every row with this deckName is rewritten, deckName included. On failure
		// setTransactionSuccessful is skipped, so endTransaction rolls back, and the caller is not
		// told.
		try {
			// Get values to write corresponding to input object.
			ContentValues values = wordDeck.getValues();
			// Set selection criteria.
			String selection = "deckName=?";
			String[] selectionArgs = {wordDeck.deckName};
			db.update("wordDeck", values, selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			// End transaction.
			db.endTransaction();
		}
	}

	/**
	 * Method to get the ContentValues from WordDeck object
	 * @return ContentValues Object
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("deckName", deckName);
		values.put("deckWords", deckWords);
		return values;
	}

	/**
	 * Method for debugging purposes. Method prints description of Word Deck object.
	 */
	@Override
	public String toString() {
		return "Deck: " + deckName + "\n" + "DeckWords: " + deckWords;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Write order must match the Parcel constructor.
		parcel.writeString(deckName);
		parcel.writeString(deckWords);
	}
}
