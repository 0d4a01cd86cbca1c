/*
 * Maps each row of the SQLite table ChatBotDB to an object and back, and carries that object
 * between Android components as a Parcelable. Writes go through getValues into add. Reads go
 * through the two get methods, which rebuild objects with the sixteen-argument constructor. The
 * column names used by onCreate, getValues, toString and the readers must stay identical. Each
 * static accessor that receives a null database opens a writable one through DatabaseInterface,
 * while deleteChatBotData always opens its own. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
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

public class ChatBotDB implements Parcelable
{

	public int   chatBotId;
	public String chatBotTitle;
	public String chatBotCategory;
	public String chatBotContent;
	public String chatBotLanguage;
	public String chatBotDate;
	/**
	 * Only chatBotFriendImage gets the empty-string default here; chatBotImage stays null when the
	 * no-argument constructor is used.
	 */
	public String chatBotImage , chatBotFriendImage ="";
	public int   chatBotCoins;
	public String chatBotDifficulty;
	public int   chatBotStatus;
	public int   chatBotstartQuestion;
	public String chatBotfriendName;
	public String chatBotfileName;
	/**
	 * Starts empty, matching the column default that onUpgrade gives sComicJson on older tables.
	 */
	public String chatBotComicJson = "";
	public int   chatBotIsPro;

	/**
	 * Inserts the whole object as a new row and returns false when SQLite reports -1. Because sId
	 * is the integer primary key, inserting an id that already exists yields false rather than
	 * replacing the row.
	 */
	public static final boolean add(SQLiteDatabase db, ChatBotDB chatDB) {
		// Callers without a database handle can pass null and get a writable database from
		// DatabaseInterface instead.
		if(db == null) {
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		boolean st= db.insert("ChatBotDB", null, chatDB.getValues()) != -1;

		Log.d("BotChatNew", "st is " + st);
		return st;
	}

	/**
	 * Removes every row whose category equals sCategory; a category with no rows deletes nothing.
	 * It takes no database argument and always opens one through DatabaseInterface.
	 */
	public static void deleteChatBotData(String sCategory)
	{

		CAApplication app = CAApplication.getApplication();
		DatabaseInterface dbInterface = new DatabaseInterface(app);
		SQLiteDatabase db = dbInterface.getWritableDatabase();
		db.delete("ChatBotDB", "sCategory=?", new String[]{sCategory});

	}

	/**
	 * Looks up the single row keyed by sId and returns null when none matches. The id argument,
	 * not the column value, goes to the constructor; the two are equal because the query filtered
	 * on it.
	 */
	public static final ChatBotDB get(SQLiteDatabase db, int id) throws JSONException
	{
		if(db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		ChatBotDB chatBotDB = null;
		Cursor c		 = db.query("ChatBotDB", null, "sId=?", new String[]{String.valueOf(id)}, null, null, null);

		try
		{
			Log.d("TRE","20111: TRy ");
			if (c.moveToFirst())
			{
				Log.d("TRE","20111: TRy  IF ");
				chatBotDB = new ChatBotDB(id, c.getString(c.getColumnIndex("sTitle")),
						c.getString(c.getColumnIndex("sCategory")), c.getString(c.getColumnIndex("sContent")),
						c.getString(c.getColumnIndex("sLanguage")), c.getString(c.getColumnIndex("sDate")),
						c.getString(c.getColumnIndex("sImage")), c.getInt(c.getColumnIndex("sCoins")),
						c.getString(c.getColumnIndex("sDifficulty")), c.getInt(c.getColumnIndex("sStatus")),c.getInt(c.getColumnIndex("sStartQuestion")),
						c.getString(c.getColumnIndex("sFriendName")), c.getString(c.getColumnIndex("sFileName")),
						c.getInt(c.getColumnIndex("sIsPro")),
						c.getString(c.getColumnIndex("sFriendImage")),
						c.getString(c.getColumnIndex("sComicJson")));
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when reading a column throws.
			c.close();
		}
		Log.d("TRE","20113:  "+chatBotDB);
		return chatBotDB;
	}

	/**
	 * Creates one column per field, declared in the same order as the constructor parameters.
	 * There is no IF NOT EXISTS, so calling this when the table already exists throws.
	 */
	public static void onCreate(SQLiteDatabase db)
	{
		String table = "CREATE TABLE ChatBotDB(" +
				"sId INTEGER PRIMARY KEY," +
				"sTitle TEXT," +
				"sCategory TEXT," +
				"sContent TEXT," +
				"sLanguage TEXT," +
				"sDate TEXT," +
				"sImage TEXT," +
				"sCoins INTEGER," +
				"sDifficulty TEXT," +
				"sStatus INTEGER," +
				"sStartQuestion INTEGER," +
				"sFriendName TEXT," +
				"sFileName TEXT," +
				"sIsPro INTEGER," +
				"sFriendImage TEXT," +
				"sComicJson TEXT" +
				")";

		db.execSQL(table);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// The steps are cumulative: an upgrade from version 70 runs both branches, one from 80
			// only adds sComicJson, and one from 90 changes nothing.
			if (oldVersion <= 75)
			{
				onCreate(db);
			}
			// When the branch above has just created the table, the table already holds
			// sComicJson. The ALTER then fails on the duplicate column, and the catch below
			// absorbs the error.
			if (oldVersion <= 89)
				db.execSQL("ALTER TABLE ChatBotDB ADD COLUMN sComicJson TEXT DEFAULT ''");
		}
		catch (Throwable e)
		{
			if (CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Keys match the column names in onCreate. sId is included, so an inserted row keeps the
	 * object's own id; a default-constructed object therefore writes id 0.
	 */
	public ContentValues getValues()
	{
		ContentValues values = new ContentValues();

		values.put("sId", chatBotId);
		values.put("sTitle", chatBotTitle);
		values.put("sCategory", chatBotCategory);
		values.put("sContent", chatBotContent);
		values.put("sLanguage", chatBotLanguage);
		values.put("sDate", chatBotDate);
		values.put("sImage", chatBotImage);
		values.put("sCoins", chatBotCoins);
		values.put("sDifficulty", chatBotDifficulty);
		values.put("sStatus", chatBotStatus);
		values.put("sStartQuestion", chatBotstartQuestion);
		values.put("sFriendName", chatBotfriendName);
		values.put("sFileName", chatBotfileName);
		values.put("sIsPro", chatBotIsPro);
		values.put("sFriendImage", chatBotFriendImage);
		values.put("sComicJson", chatBotComicJson);

		return values;
	}

	@Override
	public String toString()
	{
		// Uses the column names as JSON keys. A field holding null leaves no key, because putting
		// null into a JSONObject removes that name.
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("sId", chatBotId);
			obj.put("sTitle", chatBotTitle);
			obj.put("sCategory", chatBotCategory);
			obj.put("sContent", chatBotContent);
			obj.put("sLanguage", chatBotLanguage);
			obj.put("sDate", chatBotDate);
			obj.put("sImage", chatBotImage);
			obj.put("sCoins", chatBotCoins);
			obj.put("sDifficulty", chatBotDifficulty);
			obj.put("sStatus", chatBotStatus);
			obj.put("sStartQuestion", chatBotstartQuestion);
			obj.put("sFriendName", chatBotfriendName);
			obj.put("sFileName", chatBotfileName);
			obj.put("sIsPro", chatBotIsPro);
			obj.put("sFriendImage", chatBotFriendImage);
			obj.put("sComicJson", chatBotComicJson);
		}
		catch (JSONException e)
		{
			// A JSONException is printed only in debug mode, and the JSON built up to that point
			// is still returned.
			if (CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(e);
			}
		}

		return obj.toString();
	}

	/**
	 * Returns every row matching both language and category, ordered by ascending sId, or an empty
	 * list when none match. Any exception during the query or while reading rows is swallowed and
	 * printed only in debug mode. The caller may therefore get a partial or empty list instead of
	 * an error.
	 */
	public static final ArrayList<ChatBotDB> get(SQLiteDatabase db, String language, String category)
	{
		if(db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		ArrayList<ChatBotDB> bots = new ArrayList<ChatBotDB>();

		Cursor c =null;
		try
		{

			c = db.query("ChatBotDB", null, "sLanguage=? and sCategory=?", new String[]
					{
							language, category
					}, null, null, "sId ASC");

			// moveToFirst is false on an empty result, so the do-while body never reads a row that
			// does not exist.
			if (c.moveToFirst()) {
				do {
					ChatBotDB activity = new ChatBotDB(c.getInt(c.getColumnIndex("sId")),
							c.getString(c.getColumnIndex("sTitle")),
							c.getString(c.getColumnIndex("sCategory")),
							c.getString(c.getColumnIndex("sContent")),
							c.getString(c.getColumnIndex("sLanguage")),
							c.getString(c.getColumnIndex("sDate")),
							c.getString(c.getColumnIndex("sImage")),
							c.getInt(c.getColumnIndex("sCoins")),
							c.getString(c.getColumnIndex("sDifficulty")),
							c.getInt(c.getColumnIndex("sStatus")),
							c.getInt(c.getColumnIndex("sStartQuestion")),
							c.getString(c.getColumnIndex("sFriendName")),
							c.getString(c.getColumnIndex("sFileName")),
							c.getInt(c.getColumnIndex("sIsPro")),
							c.getString(c.getColumnIndex("sFriendImage")),
							c.getString(c.getColumnIndex("sComicJson")));

					bots.add(activity);
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}

		return bots;
	}
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order here is the Parcel format. ChatBotDB(Parcel) reads the same sixteen values
	 * of the same types in the same order, so the two methods must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(chatBotId);
		dest.writeString(chatBotTitle);
		dest.writeString(chatBotCategory);
		dest.writeString(chatBotContent);
		dest.writeString(chatBotLanguage);
		dest.writeString(chatBotDate);
		dest.writeString(chatBotImage);
		dest.writeInt(chatBotCoins);
		dest.writeString(chatBotDifficulty);
		dest.writeInt(chatBotStatus);
		dest.writeInt(chatBotstartQuestion);
		dest.writeString(chatBotfriendName);
		dest.writeString(chatBotfileName);
		dest.writeInt(chatBotIsPro);
		dest.writeString(chatBotFriendImage);
		dest.writeString(chatBotComicJson);
	}

	/**
	 * Parameter order follows the column order of onCreate. Both get methods rely on this when
	 * they pass cursor values by position.
	 */
	public ChatBotDB(int chatBotId, String chatBotTitle, String chatBotCategory, String chatBotContent,
					 String chatBotLanguage, String chatBotDate, String chatBotImage, int chatBotCoins,
					 String chatBotDifficulty, int chatBotStatus, int chatBotstartQuestion,
					 String chatBotfriendName, String chatBotfileName,
					 int chatBotIsPro,
					 String sFriendImage,
					 String chatBotComicJson)
	{
		this.chatBotId = chatBotId;
		this.chatBotTitle = chatBotTitle;
		this.chatBotCategory = chatBotCategory;
		this.chatBotContent = chatBotContent;
		this.chatBotLanguage = chatBotLanguage;
		this.chatBotDate = chatBotDate;
		this.chatBotImage = chatBotImage;
		this.chatBotCoins = chatBotCoins;
		this.chatBotDifficulty = chatBotDifficulty;
		this.chatBotStatus = chatBotStatus;
		this.chatBotstartQuestion = chatBotstartQuestion;
		this.chatBotfriendName = chatBotfriendName;
		this.chatBotfileName = chatBotfileName;
		this.chatBotIsPro = chatBotIsPro;
		this.chatBotFriendImage = sFriendImage;
		this.chatBotComicJson = chatBotComicJson;
	}

	/**
	 * A change in order or type here shifts every field read after it.
	 */
	public ChatBotDB(Parcel in)
	{
		chatBotId = in.readInt();
		chatBotTitle = in.readString();
		chatBotCategory = in.readString();
		chatBotContent = in.readString();
		chatBotLanguage = in.readString();
		chatBotDate = in.readString();
		chatBotImage = in.readString();
		chatBotCoins = in.readInt();
		chatBotDifficulty = in.readString();
		chatBotStatus = in.readInt();
		chatBotstartQuestion = in.readInt();
		chatBotfriendName = in.readString();
		chatBotfileName = in.readString();
		chatBotIsPro = in.readInt();
		chatBotFriendImage = in.readString();
		chatBotComicJson = in.readString();

	}

	public ChatBotDB() {
	}

	/**
	 * Lets Android rebuild single instances and arrays of this type from a Parcel.
	 */
	public static final Creator<ChatBotDB> CREATOR = new Creator<ChatBotDB>()
	{
		@Override
		public ChatBotDB createFromParcel(Parcel in)
		{
			return new ChatBotDB(in);
		}

		@Override
		public ChatBotDB[] newArray(int size)
		{
			return new ChatBotDB[size];
		}
	};

}
