/*
 * Stores chat messages in the ChatPremium table, each with an id, a sender code, a JSON payload
 * and a timestamp, and passes them between components as Parcelables. Each add and update overload
 * funnels into add(db, ChatPremium) or update(db, ChatPremium), and both write through getValues.
 * Reads rebuild objects through the String-data constructor, so stored data must parse as a JSON
 * object. Messages are matched by chatId, a plain column beside the table's own _id key. A null
 * database argument makes each static method open a writable one through DatabaseInterface.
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

/**
 * A single chat message exchanged between the user and the team.
 */
public class ChatPremium implements Parcelable
{

	/**
	 * Only these two values are accepted as sender; both constructors that take explicit fields
	 * reject any other.
	 */
	public static final int SENDER_USER = 0;
	public static final int SENDER_TEAM = 1;

	public long id;
	public int sender;
	public JSONObject data;
	public long time;

	public ChatPremium()
	{
	}

	/**
	 * The fields are assigned before the sender check, but the throw still keeps the object from
	 * reaching the caller. A null data is accepted here, yet getValues, toString and writeToParcel
	 * call data.toString() and would then throw NullPointerException.
	 */
	public ChatPremium(long id, int sender, JSONObject data, long time)
	{
		this.id = id;
		this.sender = sender;
		this.data = data;
		this.time = time;

		if (sender != SENDER_USER && sender != SENDER_TEAM)
		{
			throw new IllegalArgumentException("Invalid sender");
		}
	}

	/**
	 * Parses data as a JSON object. Text that is not an object, such as a JSON array, throws
	 * JSONException before sender is checked.
	 */
	public ChatPremium(long id, int sender, String data, long time) throws JSONException
	{
		this.id = id;
		this.sender = sender;
		this.data = new JSONObject(data);
		this.time = time;

		if (sender != SENDER_USER && sender != SENDER_TEAM)
		{
			throw new IllegalArgumentException("Invalid sender");
		}
	}

	/**
	 * Building the ChatPremium first means an invalid sender throws IllegalArgumentException
	 * rather than returning false.
	 */
	public static final boolean add(SQLiteDatabase db, long id, int sender, JSONObject data, long time)
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		return add(db, new ChatPremium(id, sender, data, time));
	}

	public static final boolean add(SQLiteDatabase db, long id, int sender, String data, long time) throws JSONException
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		return add(db, new ChatPremium(id, sender, data, time));
	}

	public static final boolean add(SQLiteDatabase db, ChatPremium session)
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		// The row is written without _id, so SQLite assigns one. Nothing stops a second row with
		// the same chatId.
		return db.insert("ChatPremium", null, session.getValues()) != -1;
	}

	/**
	 * Returns the first row with the given chatId, or null if there is none. Since chatId is not
	 * unique, duplicates can exist, and no ORDER BY fixes which one comes first.
	 */
	public static final ChatPremium get(SQLiteDatabase db, long id) throws JSONException
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		ChatPremium userData = null;
		Cursor c = db.query("ChatPremium", null, "chatId=?", new String[]
		{
				String.valueOf(id)
		}, null, null, null);

		try
		{
			// Stored data that does not parse throws JSONException out of this method; finally
			// still closes the cursor.
			if (c.moveToFirst())
			{
				userData = new ChatPremium(id, c.getInt(c.getColumnIndex("sender")), c.getString(c.getColumnIndex("data")), c.getLong(c.getColumnIndex("time")));
			}
		}
		finally
		{
			c.close();
		}

		return userData;
	}

	/**
	 * Returns every message ordered by ascending time. A single row with unparsable data throws
	 * JSONException for the whole call, and the cursor is still closed by finally.
	 */
	public static final ArrayList<ChatPremium> get(SQLiteDatabase db) throws JSONException
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		ArrayList<ChatPremium> sessions = new ArrayList<ChatPremium>();
		Cursor c = null;

		try
		{
			c = db.query("ChatPremium", null, null, null, null, null, "time ASC");

			if (c.moveToFirst())
			{
				do
				{
					ChatPremium session = new ChatPremium(c.getLong(c.getColumnIndex("chatId")), c.getInt(c.getColumnIndex("sender")), c.getString(c.getColumnIndex("data")), c.getLong(c
							.getColumnIndex("time")));

					sessions.add(session);
				} while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return sessions;
	}

	/**
	 * Rewrites every row whose chatId equals session.id with all four values, and returns true
	 * when at least one row changed.
	 */
	public static final boolean update(SQLiteDatabase db, ChatPremium session)
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		return db.update("ChatPremium", session.getValues(), "chatId=?", new String[]
		{
				String.valueOf(session.id)
		}) > 0;
	}

	/**
	 * Only data is replaced on an existing row; its stored sender and time are kept. The sender
	 * and time arguments are used only when a missing row is inserted. For example, an existing
	 * chatId 7 updated with time 500 keeps its old time.
	 */
	public static final boolean update(SQLiteDatabase db, long id, int sender, JSONObject data, long time, boolean insertIfAbsent) throws JSONException
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		ChatPremium session = get(db, id);
		if (session == null)
		{
			if (insertIfAbsent)
			{
				return add(db, id, sender, data, time);
			}
			else
			{
				return false;
			}
		}

		session.data = data;
		return update(db, session);
	}

	public static final boolean update(SQLiteDatabase db, long id, int sender, String data, long time, boolean insertIfAbsent) throws JSONException
	{
		if (db == null)
		{
			CAApplication app = CAApplication.getApplication();
			DatabaseInterface dbInterface = new DatabaseInterface(app);
			db = dbInterface.getWritableDatabase();
		}

		ChatPremium session = get(db, id);
		if (session == null)
		{
			if (insertIfAbsent)
			{
				return add(db, id, sender, data, time);
			}
			else
			{
				return false;
			}
		}

		// Parsing happens only when the row exists. A missing row with insertIfAbsent set is
		// parsed instead inside the String form of add.
		session.data = new JSONObject(data);
		return update(db, session);
	}

	public static void onCreate(SQLiteDatabase db)
	{
		// _id is the row key. chatId is a separate column with no uniqueness rule.
		String table = "CREATE TABLE ChatPremium(" +
				"_id INTEGER PRIMARY KEY," +
				"chatId LONG," +
				"sender INTEGER," +
				"data TEXT," +
				"time LONG" +
				")";

		db.execSQL(table);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The cases fall through to a single onCreate. An upgrade from any version 1 to 22 creates
		// the table, while 23 or later changes nothing. A failure, such as the table already
		// existing, is printed only in debug mode.
		switch (oldVersion)
		{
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
				try
				{
					onCreate(db);
				}
				catch (Throwable e)
				{
					if (CAUtility.isDebugModeOn)
					{
						CAUtility.printStackTrace(e);
					}
				}
		}
	}

	@Override
	public boolean equals(Object o)
	{
		// Two messages are equal when their ids match, regardless of sender, data or time. Any
		// other object falls back to Object.equals.
		if (o instanceof ChatPremium)
		{
			return ((ChatPremium) o).id == this.id;
		}
		else
		{
			return super.equals(o);
		}
	}

	public ContentValues getValues()
	{
		ContentValues values = new ContentValues();

		values.put("chatId", this.id);
		values.put("sender", this.sender);
		// The payload is stored as text. _id is left out, so inserts get a fresh key and updates
		// leave the key unchanged.
		values.put("data", this.data.toString());
		values.put("time", this.time);

		return values;
	}

	@Override
	public String toString()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("chatId", this.id);
			obj.put("sender", this.sender);
			// data is added as a string, so it appears escaped inside the outer JSON rather than
			// as a nested object.
			obj.put("data", this.data.toString());
			obj.put("time", this.time);
		}
		catch (JSONException e)
		{
			if (CAUtility.isDebugModeOn)
			{
				CAUtility.printStackTrace(e);
			}
		}

		return obj.toString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order must match ChatPremium(Parcel): id, sender, data as text, then time.
		dest.writeLong(id);
		dest.writeInt(sender);
		dest.writeString(data.toString());
		dest.writeLong(time);
	}

	public ChatPremium(Parcel in)
	{
		id = in.readLong();
		sender = in.readInt();
		try
		{
			// A payload that fails to parse becomes an unchecked RuntimeException, since creating
			// a Parcelable cannot throw checked exceptions. Sender is not validated on this path.
			data = new JSONObject(in.readString());
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
		time = in.readLong();
	}

	public static final Creator<ChatPremium> CREATOR = new Creator<ChatPremium>()
	{
		@Override
		public ChatPremium createFromParcel(Parcel in)
		{
			return new ChatPremium(in);
		}

		@Override
		public ChatPremium[] newArray(int size)
		{
			return new ChatPremium[size];
		}
	};

}
