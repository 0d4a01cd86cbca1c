/*
 * Maps one friend or follower record between a SQLite table named TableFriendsFollowers,
 * ContentValues, JSON and Parcel forms. Its static helpers open the database through
 * DatabaseInterface on each call to create, migrate, insert, update, delete and query that table.
 * Rows are found by matching one key against either the friend_id column or the hello_code column,
 * so callers may pass either identifier. Follow state is stored as the text "true" or "false" in
 * is_follower and is_following, and the count and list queries filter on the exact string "true".
 * removeFriend either deletes a row or clears its is_following flag, depending on is_follower, and
 * then sends a local broadcast.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity for a friend that the user follows or is followed by
 */
public class FriendsFollowers implements Parcelable{

	/**
	 * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
	 * order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<FriendsFollowers> CREATOR= new Parcelable.Creator<FriendsFollowers>() {
		@Override
		public FriendsFollowers createFromParcel(Parcel source) {
			return new FriendsFollowers(source);
		}
		@Override
		public FriendsFollowers[] newArray(int size) {
			return new FriendsFollowers[size];
		}
	};

	/**
	 * These names serve as the column names in the CREATE TABLE statement, getValues and the
	 * cursor index helpers, and as the JSON keys in toString. Renaming one changes both the stored
	 * schema and the text that toString produces.
	 */
	public static final String COLUMN_FRIEND_FOLLOWERS_ID = "friend_id";
	public static final String COLUMN_FRIEND_FOLLOWERS_NAME = "friend_name";

	public static final String COLUMN_FRIEND_FOLLOWERS_RANK = "friend_rank";
	public static final String COLUMN_FRIEND_FOLLOWERS_DESIGNATION = "friend_designation";

	public static final String COLUMN_FRIEND_FOLLOWERS_CITY = "friend_city";
	public static final String COLUMN_FRIEND_FOLLOWERS_COUNTRY = "friend_country";
	public static final String COLUMN_FRIEND_FOLLOWERS_COINS = "friend_coins";

	public static final String COLUMN_FRIEND_FOLLOWERS_IMAGE = "friend_image";
	public static final String COLUMN_FRIEND_FOLLOWERS_LANGUAGE = "friend_language";
	public static final String COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER = "is_follower";
	public static final String COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING = "is_following";
	public static final String COLUMN_FRIEND_FOLLOWERS_HELLO_CODE = "hello_code";
	/**
	 * This column is the sort key, newest first, for getFollowersCOunt, getFollowingCOunt and
	 * getPendingFriendList.
	 */
	public static final String COLUMN_FRIEND_FOLLOWERS_CREATED_AT = "mCreatedAt";
	/**
	 * Rows migrated by onUpgrade get the text 'false' in this column by default, and the same goes
	 * for the gold column below.
	 */
	public static final String COLUMN_FRIEND_FOLLOWERS_PRO_USER = "proUser";
	public static final String COLUMN_FRIEND_FOLLOWERS_GOLD_USER = "goldUser";

	/**
	 * This is a plain INTEGER column, not the primary key, and getValues never fills it, so rows
	 * written by this class leave it NULL.
	 */
	public static final String COLUMN_ID = "_id";


	public String friendId; //It can be email or helloCode
	public String name;
	public int rank;
	public String designation;
	public String city;
	public String country;
	public int coins;
	public String image;
	public String language;
	/**
	 * The code compares both flags as text against "true" and "false", so any other value, such as
	 * "TRUE", counts as neither.
	 */
	public String isFollower;
	public String isFollowing;
	public String helloCode;
	public String proUser;
	public String goldUser;
	public long createdAt;

	/**
	 * Every field starts as null or zero; fromCursor then fills each one from a row.
	 */
	public FriendsFollowers() {}

	public String getCity() {
		return city;
	}

	public int getCoins() {
		return coins;
	}

	public String getCountry() {
		return country;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getDesignation() {
		return designation;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getHelloCode() {
		return helloCode;
	}

	public String getImage() {
		return image;
	}

	public String getIsFollower() {
		return isFollower;
	}

	public String getIsFollowing() {
		return isFollowing;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * Builds a full row that includes the friend_id key. add and update both write this, so an
	 * update rewrites every column, including friend_id and hello_code, with the object's current
	 * values, and null fields become NULL.
	 */
	public final ContentValues getValues() {
		ContentValues values = new ContentValues();

		values.put(COLUMN_FRIEND_FOLLOWERS_ID, friendId);
		values.put(COLUMN_FRIEND_FOLLOWERS_NAME, name);
		values.put(COLUMN_FRIEND_FOLLOWERS_RANK, rank);
		values.put(COLUMN_FRIEND_FOLLOWERS_DESIGNATION, designation);
		values.put(COLUMN_FRIEND_FOLLOWERS_CITY, city);
		values.put(COLUMN_FRIEND_FOLLOWERS_COUNTRY, country);
		values.put(COLUMN_FRIEND_FOLLOWERS_COINS, coins);
		values.put(COLUMN_FRIEND_FOLLOWERS_IMAGE, image);
		values.put(COLUMN_FRIEND_FOLLOWERS_LANGUAGE, language);
		values.put(COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER, isFollower);
		values.put(COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING, isFollowing);
		values.put(COLUMN_FRIEND_FOLLOWERS_HELLO_CODE, helloCode);
		values.put(COLUMN_FRIEND_FOLLOWERS_CREATED_AT, createdAt);
		values.put(COLUMN_FRIEND_FOLLOWERS_PRO_USER, proUser);
		values.put(COLUMN_FRIEND_FOLLOWERS_GOLD_USER, goldUser);

		return values;
	}

	public void setCity(String city){
		this.city = city;
	}

	public void setCoins(int coins){
		this.coins = coins;
	}

	public void setCountry(String country){
		this.country = country;
	}

	public void setCreatedAt(long createdAt){
		this.createdAt = createdAt;
	}

	public void setDesignation(String designation){
		this.designation = designation;
	}

	public void setFriendId(String friendId){
		this.friendId = friendId;
	}

	public void setHelloCode(String helloCode) {
		this.helloCode = helloCode;
	}

	public void setImage(String image){
		this.image = image;
	}

	public void setIsFollower(String isFollower){
		this.isFollower = isFollower;
	}

	public void setIsFollowing(String isFollowing){
		this.isFollowing = isFollowing;
	}

	public void setLanguage(String language){
		this.language = language;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Uses the column names as keys, unlike cursorToJson, which uses keys such as "email" and
	 * "isGold". If a put throws, the keys added so far are still returned.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(COLUMN_FRIEND_FOLLOWERS_ID, friendId);
			json.put(COLUMN_FRIEND_FOLLOWERS_NAME, name);
			json.put(COLUMN_FRIEND_FOLLOWERS_COINS, coins);
			json.put(COLUMN_FRIEND_FOLLOWERS_RANK, rank);
			json.put(COLUMN_FRIEND_FOLLOWERS_DESIGNATION, designation);
			json.put(COLUMN_FRIEND_FOLLOWERS_CITY, city);
			json.put(COLUMN_FRIEND_FOLLOWERS_COUNTRY, country);
			json.put(COLUMN_FRIEND_FOLLOWERS_IMAGE, image);
			json.put(COLUMN_FRIEND_FOLLOWERS_LANGUAGE, language);
			json.put(COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER, isFollower);
			json.put(COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING, isFollowing);
			json.put(COLUMN_FRIEND_FOLLOWERS_HELLO_CODE, helloCode);
			json.put(COLUMN_FRIEND_FOLLOWERS_CREATED_AT, createdAt);
			json.put(COLUMN_FRIEND_FOLLOWERS_PRO_USER, proUser);
			json.put(COLUMN_FRIEND_FOLLOWERS_GOLD_USER, goldUser);

		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}

		return json.toString();
	}

	/**
	 * friend_id is the TEXT PRIMARY KEY, so a second row with the same friend_id conflicts, and
	 * add and update ignore such an insert. hello_code carries no uniqueness rule.
	 */
	public static void onCreate(SQLiteDatabase database){
		//Create a table in database.
		database.execSQL("CREATE TABLE " + "TableFriendsFollowers" + "("
				+ COLUMN_ID + " INTEGER ,"
				+ COLUMN_FRIEND_FOLLOWERS_ID + "  TEXT PRIMARY KEY,"
				+ COLUMN_FRIEND_FOLLOWERS_NAME + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_COINS + " INTEGER,"
				+ COLUMN_FRIEND_FOLLOWERS_RANK + " INTEGER,"
				+ COLUMN_FRIEND_FOLLOWERS_DESIGNATION + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_CITY + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_COUNTRY + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_IMAGE + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_LANGUAGE + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_HELLO_CODE + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_PRO_USER + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_GOLD_USER + " TEXT,"
				+ COLUMN_FRIEND_FOLLOWERS_CREATED_AT + " LONG)");
		return;
	}

	/**
	 * Example: oldVersion 40 creates the whole table with every column. Any value from 49 to 85
	 * adds both proUser and goldUser, 86 to 95 adds only goldUser, and above 95 nothing changes.
	 * Any exception, such as a column that already exists, is caught, so the upgrade goes on, with
	 * the stack trace printed only in debug mode.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
								 int newVersion) {
		try{
			if(oldVersion <= 48){
				//Create a new table
				onCreate(database);
			}else {
				if (oldVersion <= 85) {
					database.execSQL("ALTER TABLE " + "TableFriendsFollowers" + " ADD COLUMN " + COLUMN_FRIEND_FOLLOWERS_PRO_USER + " TEXT DEFAULT 'false'");
					database.execSQL("ALTER TABLE " + "TableFriendsFollowers" + " ADD COLUMN " + COLUMN_FRIEND_FOLLOWERS_GOLD_USER + " TEXT DEFAULT 'false'");
				} else if (oldVersion <= 95) {
					database.execSQL("ALTER TABLE " + "TableFriendsFollowers" + " ADD COLUMN " + COLUMN_FRIEND_FOLLOWERS_GOLD_USER + " TEXT DEFAULT 'false'");
				}
			}

		}catch (Exception e){
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * With CONFLICT_IGNORE, inserting a friend_id that already exists returns -1 and keeps the old
	 * row untouched. The result is only logged.
	 */
	public static void add(FriendsFollowers freindsFollowers){
		CAApplication app = CAApplication.getApplication();

		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase writableDb = database.getWritableDatabase();

		//Add a new Record
		long st = writableDb.insertWithOnConflict("TableFriendsFollowers", null, freindsFollowers.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
		Log.d("FriendFollow","Follow Add st is "+st);
		return;
	}

	/**
	 * Works as an upsert. It first looks for any row whose friend_id equals friendId or whose
	 * hello_code equals helloCodeArg. If one is found, it updates every matching row, otherwise it
	 * inserts a new row. Any Throwable skips setTransactionSuccessful, so endTransaction rolls the
	 * work back, and the error is printed only in debug mode.
	 */
	public static void update(FriendsFollowers friendsFollowers){
		CAApplication app = CAApplication.getApplication();

		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();
		long st = 0;
		// beginTransaction opens an exclusive transaction, so the lookup and the write that
		// follows run as one unit.
		myDb.beginTransaction();
		//Update a record, or insert it when it does not exist yet
		try{
			String where = COLUMN_FRIEND_FOLLOWERS_ID + "=? or "+COLUMN_FRIEND_FOLLOWERS_HELLO_CODE+"=?";
			String[] whereArgs = new String[2];
			// Android rejects null bind arguments, so a missing helloCode falls back to friendId.
			// Example: friendId "a" with helloCode null binds {"a","a"} and matches "a" in either
			// column.
			String helloCodeArg = friendsFollowers.getHelloCode() != null ? friendsFollowers.getHelloCode() : friendsFollowers.getFriendId();

			//Select Record
			Cursor cursor = myDb.query("TableFriendsFollowers", null, where,
					new String[]{friendsFollowers.getFriendId(),helloCodeArg}, null, null, null);

			// The cursor is closed as soon as the branch is chosen, so it is not held open during
			// the write.
			if (cursor.moveToFirst()) {
				cursor.close();
				whereArgs[0]= friendsFollowers.getFriendId();
				whereArgs[1]= helloCodeArg;
				//Update
				 st = myDb.update("TableFriendsFollowers", friendsFollowers.getValues(), where, whereArgs);
				Log.d("Testing3","update st 1; "+st);
			}
			else{
				cursor.close();
				//Add a new Record
				 st = myDb.insertWithOnConflict("TableFriendsFollowers", null, friendsFollowers.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
				Log.d("Testing3","update st2 is "+st);
			}
			myDb.setTransactionSuccessful();

		} catch(Throwable t){
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(t);
			}
		} finally{
			myDb.endTransaction();
		}

		return;
	}

	/**
	 * Looks up persona in both id columns and does nothing, not even the broadcast, when no row
	 * matches. A row with is_follower "false" has no link left once unfollowed, so it is deleted.
	 * Otherwise it stays with is_following set to "false", so it still counts as a follower.
	 */
	public static void removeFriend (String persona,String helloCode) {
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface dbHelper = new DatabaseInterface(app);
		SQLiteDatabase myDb = dbHelper.getWritableDatabase();
		FriendsFollowers friendsFollowers = FriendsFollowers.get(persona,helloCode);
		if(null != friendsFollowers){
			String isFollower = friendsFollowers.getIsFollower();
			Log.d("Testing3","q1: "+isFollower);

			if(isFollower.equals("false")) {
				try {
					myDb.beginTransactionNonExclusive();
					// Matches persona against both friend_id and hello_code, as the lookup did.
					int st = myDb.delete("TableFriendsFollowers", FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_ID + "=? or " + FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_HELLO_CODE + "=?", new String[]{persona, persona});
					Log.d("Testing3", "q2: " + st);
					myDb.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					myDb.endTransaction();
				}
			}else {
				Log.d("Testing3","q3: ");
				friendsFollowers.setIsFollowing("false");
				// update finds the row again by friendId or helloCode and rewrites all of its
				// columns.
				FriendsFollowers.update(friendsFollowers);
			}
			// The broadcast goes out after either branch, so listeners can reload the list from
			// the table.
			Intent followIntent = new Intent("com.syleNex.friend.sync");
			Log.d("Testing3","Friends remove sendBroadcast");
			LocalBroadcastManager.getInstance(app).sendBroadcast(followIntent);
		}
	}

	/**
	 * Sets the coins and marks is_following as "true" on every row whose friend_id or hello_code
	 * equals friendAlert. It returns the number of rows changed, which is 0 when none match. The
	 * coins text is stored in an INTEGER column, so SQLite affinity turns numeric text such as
	 * "120" into the integer 120.
	 */
	public static int updateFriendCoins(String friendAlert,String coins){
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase writableDb = database.getWritableDatabase();
		int coinUpdated = 0;

		try {
			writableDb.beginTransactionNonExclusive();
			String where = COLUMN_FRIEND_FOLLOWERS_ID + "=? or " + COLUMN_FRIEND_FOLLOWERS_HELLO_CODE + "=?";
			String[] whereArgs = new String[2];
			whereArgs[0] = friendAlert;
			whereArgs[1] = friendAlert;
			ContentValues contentValue = new ContentValues();
			contentValue.put(COLUMN_FRIEND_FOLLOWERS_COINS, coins);
			contentValue.put(COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING, "true");
			coinUpdated = writableDb.update("TableFriendsFollowers", contentValue, where, whereArgs);
			writableDb.setTransactionSuccessful();
		} catch(SecurityException e){
			e.printStackTrace();
		} finally {
			writableDb.endTransaction();
		}
		return coinUpdated;
	}
	/**
	 * Deletes every row of TableFriendsFollowers in one transaction and leaves the table itself in
	 * place.
	 */
	public static void clearfriendData(String tableName){
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getWritableDatabase();

		try {
			myDb.beginTransactionNonExclusive();
			myDb.delete("TableFriendsFollowers", null, null);
			myDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			myDb.endTransaction();
		}
	}
	/**
	 * Returns all rows where persona matches friend_id or hello_code, in no set order, or an empty
	 * list when none match.
	 */
	public static ArrayList<FriendsFollowers> get(String persona) {

		ArrayList<FriendsFollowers> friendsFollowersArrayList = new ArrayList<FriendsFollowers>();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		String where = COLUMN_FRIEND_FOLLOWERS_ID + "=? or "+COLUMN_FRIEND_FOLLOWERS_HELLO_CODE+"=?";

		//Execute a query on table
		Cursor cursor = myDb.query("TableFriendsFollowers", null, where, new String[]{persona,persona}, null, null, null);

		if (cursor.moveToFirst()) {
			do{
				friendsFollowersArrayList.add(fromCursor(cursor));
			} while (cursor.moveToNext());
		}
		//Close cursor
		cursor.close();

		return friendsFollowersArrayList;
	}

	/**
	 * Reads every row, unordered, and turns each one into an object through fromCursor.
	 */
	public static ArrayList<FriendsFollowers> getAll() {

		ArrayList<FriendsFollowers> friendsFollowersArrayList = new ArrayList<FriendsFollowers>();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		//Execute a query on table
		Cursor cursor = myDb.query("TableFriendsFollowers", null, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do{
				friendsFollowersArrayList.add(fromCursor(cursor));
			} while (cursor.moveToNext());
		}
		//Close cursor
		cursor.close();

		return friendsFollowersArrayList;
	}

	/**
	 * Matches persona against both id columns and returns only the first matching row, or null
	 * when there is none.
	 */
	public static FriendsFollowers get(String persona,String helloCode) {

		FriendsFollowers friendsFollowers = null;
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		String where = COLUMN_FRIEND_FOLLOWERS_ID + "=? or "+COLUMN_FRIEND_FOLLOWERS_HELLO_CODE+"=?";
		//Execute a query on table
		Cursor cursor = myDb.query("TableFriendsFollowers", null, where, new String[]{persona,persona}, null, null, null);

		if (cursor.moveToFirst()) {
			friendsFollowers =  fromCursor(cursor);
		}
		//Close cursor
		cursor.close();

		return friendsFollowers;
	}

	/**
	 * Returns true only when a row matches alert in either id column and its is_follower is
	 * exactly "true". SQLite's default comparison is case-sensitive. A SQLException leaves the
	 * result false.
	 */
	public static boolean isAlreadyFollower(String alert,String helloCode) {

		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();
		boolean isFollower = false;

		try {
			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER + "=? and (" + COLUMN_FRIEND_FOLLOWERS_ID + "=? or " + COLUMN_FRIEND_FOLLOWERS_HELLO_CODE + "=? )";


			myDb.beginTransaction();
			Cursor cursor;
			// The first argument asks for DISTINCT rows, and only the existence of a first row
			// matters.
			cursor = myDb.query(true, "TableFriendsFollowers", null, where, new String[]{"true", alert, alert}, null, null, null, null);
			if (cursor.moveToFirst()){
				isFollower = true;
			}
			else
				isFollower = false;

			cursor.close();
			myDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			myDb.endTransaction();
		}


		return isFollower;
	}

	/**
	 * Same check as isAlreadyFollower, applied to is_following instead.
	 */
	public static boolean isAlreadyFollowing(String alert,String helloCode) {

		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();
		boolean isFollowing = false;

		try {
			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING + "=? and (" + COLUMN_FRIEND_FOLLOWERS_ID + "=? or " + COLUMN_FRIEND_FOLLOWERS_HELLO_CODE + "=? )";


			myDb.beginTransaction();
			Cursor cursor;
			cursor = myDb.query(true, "TableFriendsFollowers", null, where, new String[]{"true", alert, alert}, null, null, null, null);
			if (cursor.moveToFirst()) {
				isFollowing = true;
			} else
				isFollowing = false;

			cursor.close();
			myDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			myDb.endTransaction();
		}


		return isFollowing;
	}

	/**
	 * Counts the rows whose is_follower is "true". If the query throws, the cursor stays null and
	 * the count stays 0.
	 */
	public static int getFollowersCOunt() {

		Log.d("FriendFollowPending","Inside getPendingFriendList");
		int count = 0;
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		try {
			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER + "=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = "true";

			// The query runs inside a short transaction, while the cursor is read after
			// endTransaction.
			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, where, whereArgs, null, null, COLUMN_FRIEND_FOLLOWERS_CREATED_AT+" DESC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			// getCount is only read once moveToFirst succeeds, so an empty result keeps 0.
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getCount();
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Counts the rows whose is_following is "true", with the same null and empty handling as
	 * getFollowersCOunt.
	 */
	public static int getFollowingCOunt() {

		Log.d("FriendFollowPending","Inside getPendingFriendList");
		int count = 0;
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		try {
			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING + "=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = "true";

			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, where, whereArgs, null, null, COLUMN_FRIEND_FOLLOWERS_CREATED_AT+" DESC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getCount();
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Returns followers, meaning rows whose is_follower is "true", newest first by mCreatedAt,
	 * each in the cursorToJson key form. The array is empty when there are none or the query
	 * fails.
	 */
	public static JSONArray getPendingFriendList(String indian) {

		Log.d("FriendFollowPending","Inside getPendingFriendList");
		JSONArray pendingFollow = new JSONArray();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		try {
			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER + "=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = "true";

			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, where, whereArgs, null, null, COLUMN_FRIEND_FOLLOWERS_CREATED_AT+" DESC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					pendingFollow.put(cursorToJson(cursor));
				} while (cursor.moveToNext());
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return pendingFollow;
	}
	/**
	 * Same rows as getPendingFriendList, but sorted by name with COLLATE NOCASE, which folds only
	 * ASCII case. Example: "bob" sorts before "Carl".
	 */
	public static JSONArray getPendingFriendListByName(String indian) {

		Log.d("FriendFollowPending","Inside getPendingFriendList");
		JSONArray pendingFollow = new JSONArray();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		try {
			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER + "=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = "true";

			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, where, whereArgs, null, null, COLUMN_FRIEND_FOLLOWERS_NAME+" COLLATE NOCASE ASC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					pendingFollow.put(cursorToJson(cursor));
				} while (cursor.moveToNext());
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return pendingFollow;
	}

	/**
	 * Returns every row regardless of its flags, highest coins first.
	 */
	public static JSONArray getFriendList(String indian) {

		JSONArray friendList = new JSONArray();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		try {
			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, null, null, null, null, COLUMN_FRIEND_FOLLOWERS_COINS+" DESC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					friendList.put(cursorToJson(cursor));
				} while (cursor.moveToNext());
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return friendList;
	}
	/**
	 * Every row, sorted by name with SQLite's default binary collation. Upper-case letters come
	 * first, so "Zed" sorts before "amy".
	 */
	public static JSONArray getFriendListSortedName(String indian) {

		JSONArray friendList = new JSONArray();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();

		try {
			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, null, null, null, null, COLUMN_FRIEND_FOLLOWERS_NAME+" ASC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					friendList.put(cursorToJson(cursor));
				} while (cursor.moveToNext());
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return friendList;
	}
	/**
	 * Returns the rows the user follows, highest coins first, each given a "rank" string by its
	 * position. Example: coins 500, 300 and 300 give ranks "1", "2" and "3", so ties do not share
	 * a rank.
	 */
	public static JSONArray getMyFriendList(String friendList) {

		JSONArray myFollowing = new JSONArray();
		CAApplication app = CAApplication.getApplication();
		DatabaseInterface database = new DatabaseInterface(app);
		SQLiteDatabase myDb = database.getReadableDatabase();
		int rank = 0;

		try {

			String where = COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING + "=?";
			String[] whereArgs = new String[1];
			whereArgs[0] = "true";

			myDb.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = myDb.query(true, "TableFriendsFollowers", null, where, whereArgs, null, null, COLUMN_FRIEND_FOLLOWERS_COINS+" DESC", null);
				myDb.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				myDb.endTransaction();
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					rank++;
					try {
						JSONObject data = cursorToJson(cursor);
						// Replaces the stored integer rank that cursorToJson put under the same
						// key with this positional rank as a string.
						data.put("rank", String.valueOf(rank));
						myFollowing.put(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

			if(cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return myFollowing;
	}

	/**
	 * Cursor.getColumnIndex returns -1 for a column the cursor lacks. The queries in this class
	 * pass a null projection, so every table column is present.
	 */
	public static final int getColumnIndex(Cursor cursor, String columnName){
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex;
	}

	public static final int getFriendIdIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_ID);
	}

	public static final int getNameIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_NAME);
	}

	public static final int getRankIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_RANK);
	}

	public static final int getDesignationIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_DESIGNATION);
	}
	public static final int getCityIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_CITY);
	}
	public static final int getCountryIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_COUNTRY);
	}
	public static final int getCoinsIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_COINS);
	}
	public static final int getImageIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_IMAGE);
	}
	public static final int getLanguageIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_LANGUAGE);
	}

	public static final int getIsFollowerIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWER);
	}

	public static final int getIsFollowingIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_IS_FOLLOWING);
	}

	public static final int getHelloCodeIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_HELLO_CODE);
	}
	/**
	 * There is no helper for the gold column, so fromCursor and cursorToJson look it up directly
	 * by name.
	 */
	public static final int getProIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_PRO_USER);
	}

	public static final int getCreatedAtIndex(Cursor cursor){
		return getColumnIndex(cursor, FriendsFollowers.COLUMN_FRIEND_FOLLOWERS_CREATED_AT);
	}


	/**
	 * Reads the cursor's current row without moving it, so the caller must position it first. NULL
	 * TEXT columns give null strings, and NULL numeric columns read as 0.
	 */
	public static FriendsFollowers fromCursor(Cursor cursor){

		FriendsFollowers FriendsFollowers = new FriendsFollowers();

		FriendsFollowers.setFriendId(cursor.getString(getFriendIdIndex(cursor)));
		FriendsFollowers.setName(cursor.getString(getNameIndex(cursor)));
		FriendsFollowers.setRank(cursor.getInt(getRankIndex(cursor)));
		FriendsFollowers.setDesignation(cursor.getString(getDesignationIndex(cursor)));
		FriendsFollowers.setCity(cursor.getString(getCityIndex(cursor)));
		FriendsFollowers.setCountry(cursor.getString(getCountryIndex(cursor)));
		FriendsFollowers.setCoins(cursor.getInt(getCoinsIndex(cursor)));
		FriendsFollowers.setImage(cursor.getString(getImageIndex(cursor)));
		FriendsFollowers.setLanguage(cursor.getString(getLanguageIndex(cursor)));
		FriendsFollowers.setIsFollower(cursor.getString(getIsFollowerIndex(cursor)));
		FriendsFollowers.setIsFollowing(cursor.getString(getIsFollowingIndex(cursor)));
		FriendsFollowers.setHelloCode(cursor.getString(getHelloCodeIndex(cursor)));
		FriendsFollowers.setCreatedAt(cursor.getLong(getCreatedAtIndex(cursor)));
		FriendsFollowers.proUser = cursor.getString(getProIndex(cursor));
		FriendsFollowers.goldUser = cursor.getString(cursor.getColumnIndex(COLUMN_FRIEND_FOLLOWERS_GOLD_USER));
		return FriendsFollowers;
	}

	/**
	 * Uses different keys from toString: friend_id goes under "email" and goldUser under "isGold".
	 * org.json's put with a null value removes the key, so NULL columns are absent from the output
	 * rather than present as null.
	 */
	public static JSONObject cursorToJson(Cursor cursor) {
		JSONObject json = new JSONObject();
		try {
			json.put("email", cursor.getString(getFriendIdIndex(cursor)));
			json.put("name", cursor.getString(getNameIndex(cursor)));
			json.put("coins", cursor.getInt(getCoinsIndex(cursor)));
			json.put("rank", cursor.getInt(getRankIndex(cursor)));
			json.put("designation", cursor.getString(getDesignationIndex(cursor)));
			json.put("city", cursor.getString(getCityIndex(cursor)));
			json.put("country", cursor.getString(getCountryIndex(cursor)));
			json.put("image", cursor.getString(getImageIndex(cursor)));
			json.put("language", cursor.getString(getLanguageIndex(cursor)));
			json.put("isFollower", cursor.getString(getIsFollowerIndex(cursor)));
			json.put("isFollowing", cursor.getString(getIsFollowingIndex(cursor)));
			json.put("helloCode", cursor.getString(getHelloCodeIndex(cursor)));
			json.put("createdAt", cursor.getLong(getCreatedAtIndex(cursor)));
			json.put("proUser", cursor.getString(getProIndex(cursor)));
			json.put("isGold", cursor.getString(cursor.getColumnIndex(COLUMN_FRIEND_FOLLOWERS_GOLD_USER)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * The write order must match the Parcel constructor field by field. A new field has to be
	 * added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(friendId);
		dest.writeString(name);
		dest.writeInt(rank);
		dest.writeString(designation);
		dest.writeString(city);
		dest.writeString(country);
		dest.writeInt(coins);

		dest.writeString(image);
		dest.writeString(language);
		dest.writeString(isFollower);
		dest.writeString(isFollowing);
		dest.writeString(helloCode);
		dest.writeLong(createdAt);
		dest.writeString(proUser);
		dest.writeString(goldUser);

	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them.
	 */
	public FriendsFollowers(Parcel source){
		friendId = source.readString();
		name = source.readString();
		rank = source.readInt();
		designation = source.readString();
		city = source.readString();
		country = source.readString();
		coins = source.readInt();
		image = source.readString();
		language = source.readString();
		isFollower = source.readString();
		isFollowing = source.readString();
		helloCode = source.readString();
		createdAt = source.readLong();
		proUser = source.readString();
		goldUser = source.readString();
	}

	/**
	 * No file descriptors are written, so there are no special contents to report.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
