/*
 * Maps a friend record between a Java object, a row of the TableFriends SQLite table, a JSON
 * object and an Android Parcel. Each static data method builds a new DatabaseInterface on the
 * application context, takes a database from it and then creates, migrates, inserts, upserts,
 * queries or deletes rows. fromCursor and cursorToJson turn the cursor's current row into an
 * object or a JSON object, and every query reads all columns so that both can find the columns
 * they look up by name. Most lookups match one key against either friend_id or hello_code, and the
 * is_pending column, held in the status field, splits rows into confirmed (0) and pending (1)
 * lists.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add/Update/Delete operation for Table
 *
 */

public class Friends implements Parcelable {

    /**
     * Every SQL statement in this class, from CREATE TABLE through the ALTERs, inserts, queries
     * and deletes, uses this name, so renaming it affects existing installs.
     */
    private static final String TABLE_NAME = "TableFriends";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FRIEND_ID = "friend_id";
    public static final String COLUMN_FRIEND_NAME = "friend_name";
    public static final String COLUMN_FRIEND_RANK = "friend_rank";
    public static final String COLUMN_FRIEND_DESIGNATION = "friend_designation";
    public static final String COLUMN_FRIEND_CITY = "friend_city";
    public static final String COLUMN_FRIEND_COUNTRY = "friend_country";
    public static final String COLUMN_FRIEND_COINS = "friend_coins";
    public static final String COLUMN_FRIEND_IMAGE = "friend_image";
    public static final String COLUMN_FRIEND_LANGUAGE = "friend_language";
    public static final String COLUMN_FRIEND_PRO_USER = "proUser";
    public static final String COLUMN_FRIEND_GOLD_USER = "isGold";

    /**
     * Column that backs the status field. getMyFriendList selects rows where it is 0,
     * getPendingFriendList selects rows where it is 1, and updateFriendCoins resets it to 0.
     */
    public static final String COLUMN_FRIEND_IS_PENDING = "is_pending";
    public static final String COLUMN_FRIEND_HELLO_CODE = "hello_code";


    /**
     * Mirrors the friend_id column, which cursorToJson emits under the JSON key "email".
     */
    public String friendId;
    public String name;
    public int rank;
    public String designation;
    public String city;
    public String country;
    public int coins;
    public String image;
    public String language;
    /**
     * Stored in is_pending rather than in a column named after it.
     */
    public int status;
    public String helloCode;
    /**
     * Both flags are strings, not booleans; the columns added in onUpgrade default to the text
     * 'false'.
     */
    public String proUser;
    public String isGold;


    /**
     * Rebuilds instances through the Parcel constructor, so that constructor must mirror
     * writeToParcel.
     */
    public static final Creator<Friends> CREATOR = new Creator<Friends>() {
        @Override
        public Friends createFromParcel(Parcel in) {
            return new Friends(in);
        }

        @Override
        public Friends[] newArray(int size) {
            return new Friends[size];
        }
    };

    /**
     * Leaves every field null or 0; fromCursor fills it in through the setters.
     */
    public Friends() {

    }

    public String getFriendId() {
        return friendId;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public String getDesignation() {
        return designation;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getCoins() {
        return coins;
    }

    public String getImage() {
        return image;
    }

    public String getLanguage() {
        return language;
    }

    public int getStatus(){
        return status;
    }

    public String getHelloCode(){
        return helloCode;
    }
    public void setHelloCode(String helloCode){
        this.helloCode = helloCode;
    }
    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStatus(int status){
        this.status = status;
    }

    /** Used to persist this object to SQLiteDatabase of this application */
    public final ContentValues getValues() {
        // _id is left out, so on insert SQLite assigns the INTEGER PRIMARY KEY itself. On update,
        // every column listed here is overwritten, including friend_id and hello_code, and null
        // fields are written as NULL.
        ContentValues values = new ContentValues();

        values.put(COLUMN_FRIEND_ID, this.friendId);
        values.put(COLUMN_FRIEND_NAME, this.name);
        values.put(COLUMN_FRIEND_RANK, this.rank);
        values.put(COLUMN_FRIEND_DESIGNATION, this.designation);
        values.put(COLUMN_FRIEND_CITY, this.city);
        values.put(COLUMN_FRIEND_COUNTRY, this.country);
        values.put(COLUMN_FRIEND_COINS, this.coins);
        values.put(COLUMN_FRIEND_IMAGE, this.image);
        values.put(COLUMN_FRIEND_LANGUAGE, this.language);
        values.put(COLUMN_FRIEND_IS_PENDING, this.status);
        values.put(COLUMN_FRIEND_HELLO_CODE, this.helloCode);
        values.put(COLUMN_FRIEND_PRO_USER, this.proUser);
        values.put(COLUMN_FRIEND_GOLD_USER, this.isGold);
        return values;
    }

    /** Parcelable Implementation */
    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints and no file descriptors.
        return 0;
    }
    /**
     * These index helpers all go through getColumnIndex, which gives -1 when the cursor has no
     * column of that name.
     */
    public static final int getCityIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_CITY);
    }

    public static final int getCoinsIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_COINS);
    }

    /**
     * Single lookup point for the column helpers; a cursor that leaves out a column yields -1
     * here.
     */
    public static final int getColumnIndex(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    public static final int getCountryIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_COUNTRY);
    }

    public static final int getDesignationIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_DESIGNATION);
    }

    public static final int getFriendIdIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_ID);
    }

    public static final int getHelloCodeIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_HELLO_CODE);
    }

    public static final int getImageIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_IMAGE);
    }

    public static final int getLanguageIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_LANGUAGE);
    }

    /**
     * Reads the is_pending column that holds status.
     */
    public static final int getStatusIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_IS_PENDING);
    }

    public static final int getProIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_PRO_USER);
    }

    public static final int getNameIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_NAME);
    }

    public static final int getRankIndex(Cursor cursor) {
        return getColumnIndex(cursor, COLUMN_FRIEND_RANK);
    }


    /**
     * Creates all columns at once, including proUser and isGold. The schema has no unique
     * constraint on friend_id or hello_code, so nothing at the table level stops two rows for the
     * same friend.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_FRIEND_ID + "  TEXT,"
                + COLUMN_FRIEND_NAME + " TEXT,"
                + COLUMN_FRIEND_COINS + " INTEGER,"
                + COLUMN_FRIEND_RANK + " INTEGER,"
                + COLUMN_FRIEND_DESIGNATION + " TEXT,"
                + COLUMN_FRIEND_CITY + " TEXT,"
                + COLUMN_FRIEND_COUNTRY + " TEXT,"
                + COLUMN_FRIEND_IMAGE + " TEXT,"
                + COLUMN_FRIEND_LANGUAGE + " TEXT,"
                + COLUMN_FRIEND_PRO_USER + " TEXT,"
                + COLUMN_FRIEND_GOLD_USER + " TEXT,"
                + COLUMN_FRIEND_IS_PENDING + " INTEGER,"
                + COLUMN_FRIEND_HELLO_CODE + " TEXT"
                + ")");
    }

    /**
     * Only one branch runs for a given oldVersion. For example, 50 adds proUser and isGold, 90
     * adds only isGold, and 96 or higher changes nothing. Any exception, such as adding a column
     * that already exists, is swallowed, and newVersion is not consulted.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if(oldVersion <= 33) {
                // Create fresh table for versions up to 33
                onCreate(db);
            }else if(oldVersion <= 86){
                // Existing rows get the text 'false' in the new columns, so fromCursor never reads
                // NULL there for them.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FRIEND_PRO_USER + " TEXT DEFAULT 'false'");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FRIEND_GOLD_USER + " TEXT DEFAULT 'false'");
            }else if(oldVersion <=95){
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FRIEND_GOLD_USER + " TEXT DEFAULT 'false'");
            }
        } catch (Exception e) {
            // Failures are printed only in debug mode; otherwise the upgrade goes on silently.
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Inserts without checking for an existing row and without a transaction. Because the only key
     * is the auto-assigned _id, CONFLICT_IGNORE does not stop duplicates of the same friend.
     */
    public static void add(Friends friends){
        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getWritableDatabase();
        // The ContentValues come from getValues, so the row gets every mapped field.
        db.insertWithOnConflict(TABLE_NAME, null, friends.getValues(), SQLiteDatabase.CONFLICT_IGNORE);

    }
    /**
     * Upsert: it looks for a row whose friend_id or hello_code matches, updates it if one is found
     * and inserts otherwise. The check and the write share one transaction, and any Throwable
     * leaves the transaction unmarked so that endTransaction rolls it back.
     */
    public static void update(Friends friends){
        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        // Writes go through this handle even though it is obtained as readable.
        SQLiteDatabase db = dbIntf.getReadableDatabase();

        db.beginTransaction();
        try {
            String whereClause = COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?";
            // Android rejects null bind arguments, so a missing helloCode is replaced by friendId.
            // Both placeholders then compare against the friend id, for example ("a@x", "a@x").
            String helloCodeArg = friends.getHelloCode() != null ? friends.getHelloCode() : friends.getFriendId();
            String[] selectionArgs = new String[]{friends.getFriendId(), helloCodeArg};
            Cursor cursor = db.query(TABLE_NAME, null,
                    whereClause,
                    selectionArgs, null, null, null);
            // The cursor is needed only to test whether a row exists, so it is closed before the
            // write in both branches.
            if (cursor.moveToFirst()) {

                cursor.close();
                //already exist update item
                String[] whereClause1 = new String[]{friends.getFriendId(),helloCodeArg};

                // Updates every row matching either key, so two rows (one by id, one by hello
                // code) would both be overwritten with this object's values.
                db.update(TABLE_NAME, friends.getValues(), COLUMN_FRIEND_ID + "=?" + " or " + COLUMN_FRIEND_HELLO_CODE + "=?", whereClause1);


            } else {
                // Close cursor anyhow.
                cursor.close();
                // No entry for this friend yet, so add it.
                db.insertWithOnConflict(TABLE_NAME, null, friends.getValues(), SQLiteDatabase.CONFLICT_IGNORE);

            }
            // Reached only when the query and the write both finish without throwing; without it,
            // endTransaction discards the write.
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            // error in saving the friend to database. Log for this error.
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            // Runs on both paths, closing the transaction the method began.
            db.endTransaction();
        }
    }

    /**
     * Returns the first row whose friend_id equals friendId or whose hello_code equals hCode, or
     * null when none matches. Any further matches are ignored.
     */
    public static Friends get(String friendId, String hCode){

        String[] whereClause = new String[]{
                friendId, hCode
        };
        Friends friends = null;

        // Get Singleton Context

        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getReadableDatabase();


        // A null column list selects every column, which fromCursor relies on.
        Cursor cursor = db.query(TABLE_NAME, null,
                COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?",
                whereClause, null, null, null);

        // moveToFirst returns false for an empty result, leaving friends null.
        if (cursor.moveToFirst()) {
            friends =  fromCursor(cursor);
        }
        cursor.close();

        return friends;
    }
    /**
     * Matches one value against both friend_id and hello_code and returns every row found, in
     * table order, or an empty list, never null.
     */
    public static ArrayList<Friends> get(String friendId){

        Friends friends;
        ArrayList<Friends> mFriendsList = new ArrayList<>();

        // The same value fills both placeholders, so "abc" finds rows with friend_id "abc" or
        // hello_code "abc".
        String[] whereClause = new String[]{
                friendId, friendId
        };

        // Get Singleton Context

        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getReadableDatabase();


        Cursor cursor = db.query(TABLE_NAME, null,
                COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?",
                whereClause, null, null, null);

        // The do-while reads the first row before advancing, so a single match still yields one
        // element.
        if (cursor.moveToFirst()) {
            do {
                friends =  fromCursor(cursor);
                mFriendsList.add(friends);
            }while (cursor.moveToNext());

        }
        cursor.close();

        return mFriendsList;
    }

    /**
     * Reads the cursor's current row by column name, so the cursor must already be positioned on a
     * row and must include all mapped columns; it does not move the cursor.
     */
    public static Friends fromCursor(Cursor cursor) {
        Friends friends = new Friends();
        friends.setFriendId(cursor.getString(getFriendIdIndex(cursor)));
        friends.setName(cursor.getString(getNameIndex(cursor)));
        friends.setRank(cursor.getInt(getRankIndex(cursor)));
        friends.setDesignation(cursor.getString(getDesignationIndex(cursor)));
        friends.setCity(cursor.getString(getCityIndex(cursor)));
        friends.setCountry(cursor.getString(getCountryIndex(cursor)));
        friends.setCoins(cursor.getInt(getCoinsIndex(cursor)));
        friends.setImage(cursor.getString(getImageIndex(cursor)));
        friends.setLanguage(cursor.getString(getLanguageIndex(cursor)));
        friends.setStatus(cursor.getInt(getStatusIndex(cursor)));
        friends.setHelloCode(cursor.getString(getHelloCodeIndex(cursor)));
        friends.proUser = cursor.getString(getProIndex(cursor));
        // There is no index helper for isGold, so the lookup is done inline.
        friends.isGold = cursor.getString(cursor.getColumnIndex(COLUMN_FRIEND_GOLD_USER));
        return friends;
    }

    /**
     * Returns every row as a Friends object in table order, with no filter or sort; an empty table
     * gives an empty list.
     */
    public static ArrayList<Friends> getAll(){
        ArrayList<Friends> mFriendList = new ArrayList<Friends>();

        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getReadableDatabase();

        // No transaction is used here, unlike the JSON list methods.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                mFriendList.add(fromCursor(cursor));

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return mFriendList;
    }

    /**
     * Builds JSON straight from the current row without creating a Friends object. Some keys
     * differ from the column names: friend_id becomes "email" and is_pending becomes "isPending".
     */
    public static JSONObject cursorToJson(Cursor cursor) {
        JSONObject friendObject = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so an empty friend_id leaves "email"
            // out entirely.
            friendObject.put("email", cursor.getString(getFriendIdIndex(cursor)));
            friendObject.put("name", cursor.getString(getNameIndex(cursor)));
            friendObject.put("coins", cursor.getInt(getCoinsIndex(cursor)));
            friendObject.put("rank", cursor.getInt(getRankIndex(cursor)));
            friendObject.put("designation", cursor.getString(getDesignationIndex(cursor)));
            friendObject.put("city", cursor.getString(getCityIndex(cursor)));
            friendObject.put("country", cursor.getString(getCountryIndex(cursor)));
            friendObject.put("image", cursor.getString(getImageIndex(cursor)));
            friendObject.put("language", cursor.getString(getLanguageIndex(cursor)));
            // Emitted as an int: 0 for a confirmed friend and 1 for a pending one in the lists
            // below.
            friendObject.put("isPending", cursor.getInt(getStatusIndex(cursor)));
            friendObject.put("helloCode", cursor.getString(getHelloCodeIndex(cursor)));
            friendObject.put("proUser", cursor.getString(getProIndex(cursor)));
            friendObject.put("isGold", cursor.getString(cursor.getColumnIndex(COLUMN_FRIEND_GOLD_USER)));
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned, possibly with later
            // keys missing.
            e.printStackTrace();
        }
        return friendObject;

    }



    /**
     * Deletes every row whose friend_id or hello_code equals the given value. An SQLException is
     * printed and the transaction rolls back.
     */
    public static void removeFriend(String friendEmail) {

            Context context = CAApplication.getApplication();
            DatabaseInterface dbIntf = new DatabaseInterface(context);
            SQLiteDatabase db = dbIntf.getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();
                // The same value fills both placeholders, as in get(String).
                db.delete(TABLE_NAME, COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?",
                        new String[]{friendEmail, friendEmail});

                db.setTransactionSuccessful();

            } catch (SQLException sqlException) {

                sqlException.printStackTrace();
            } finally {
                db.endTransaction();
            }

    }

    /**
     * Empties the whole table, since the delete has no where clause.
     */
    public static void clearfriendData(String friendEmail) {

            Context context = CAApplication.getApplication();
            DatabaseInterface dbIntf = new DatabaseInterface(context);
            SQLiteDatabase db = dbIntf.getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();
                // Null whereClause and whereArgs delete all rows.
                db.delete(TABLE_NAME, null, null);
                db.setTransactionSuccessful();

            } catch (SQLException sqlException) {

                sqlException.printStackTrace();
            } finally {
                db.endTransaction();
            }

    }


    /**
     * Returns every friend row as JSON, pending or not, ordered by coins from highest to lowest.
     * The query runs inside a transaction, and the rows are converted after the transaction ends.
     */
    public static JSONArray  getFriendList(String userEmail) {


        JSONArray friendArray = new JSONArray();

        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getReadableDatabase();

        try {
            db.beginTransaction();
            // Coins are stored as INTEGER, so the sort is numeric: 120 comes before 95.
            String orderBy = COLUMN_FRIEND_COINS + " DESC";
            Cursor cursor = null;
            try {
                // The first argument asks for DISTINCT rows. Because all columns are selected,
                // including the unique _id, rows differ by _id at least.
                cursor = db.query(true, TABLE_NAME, null,
                        null, null, null, null, orderBy, null);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                // The cursor stays open after the transaction ends and is read and closed below.
                db.endTransaction();
            }

            // cursor stays null if the query threw, and the method then returns an empty array.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    friendArray.put(Friends.cursorToJson(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return friendArray;
    }
    /**
     * Same as getFriendList but limited to rows with is_pending 0, that is, confirmed friends,
     * still sorted by coins descending.
     */
    public static JSONArray  getMyFriendList(String userEmail) {


        JSONArray friendArray = new JSONArray();

        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getReadableDatabase();

        try {
            String status = "0";
            // The argument is the string "0". SQLite's INTEGER affinity on is_pending converts it,
            // so rows storing the integer 0 match.
            String whereClause = COLUMN_FRIEND_IS_PENDING + "=?";
            String[] whereArgs = new String[]{status};
            db.beginTransaction();
            String orderBy = COLUMN_FRIEND_COINS + " DESC";
            Cursor cursor = null;
            try {
                // Arguments are distinct, table, all columns, filter, args, no grouping or having,
                // coins-descending order and no limit.
                cursor = db.query(true, TABLE_NAME, null, whereClause, whereArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    friendArray.put(Friends.cursorToJson(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return friendArray;
    }

    /**
     * Sets the coins and marks as confirmed every row whose friend_id or hello_code equals
     * friendId. It returns the number of rows changed: 0 when nothing matches or a
     * SecurityException is caught.
     */
    public static int updateFriendCoins(String friendId, String coins) {


        String[] whereClause = new String[]{
                friendId, friendId
        };
        int idCount = 0;
        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();

            ContentValues values = new ContentValues();
            // coins arrives as text. In the INTEGER column SQLite stores numeric text like "40" as
            // the integer 40, so the numeric sort in the list methods still applies.
            values.put(COLUMN_FRIEND_COINS, coins);
            // Setting is_pending to 0 moves a pending entry out of getPendingFriendList and into
            // getMyFriendList.
            values.put(COLUMN_FRIEND_IS_PENDING,0);
            // update returns the number of affected rows, which becomes the return value.
            idCount = db.update(TABLE_NAME, values, COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?"  , whereClause);
            db.setTransactionSuccessful();

        }
        catch (SecurityException security){
            security.printStackTrace();
        }
        finally {
            // Only a SecurityException is caught. Other exceptions propagate after this ends the
            // transaction without marking it successful.
            db.endTransaction();
        }

        // Stays 0 if the update never completed.
        return idCount;

    }
    /**
     * Returns rows with is_pending 1 as JSON, in unspecified order since no ORDER BY is given.
     * Query or conversion errors are printed and give a partial or empty array.
     */
    public static JSONArray getPendingFriendList(String userEmail) {
        

        JSONArray pendingFriendArray = new JSONArray();

            Context context = CAApplication.getApplication();
            DatabaseInterface dbIntf = new DatabaseInterface(context);
            SQLiteDatabase db = dbIntf.getReadableDatabase();

            try {
                // "1" is compared under INTEGER affinity, matching rows stored with status 1.
                String status = "1";
                String whereClause = COLUMN_FRIEND_IS_PENDING + "=?";
                String[] whereArgs = new String[]{status};
                db.beginTransaction();
                Cursor cursor = null;
                try {
                    // No orderBy is passed, unlike the two confirmed-friend lists.
                    cursor = db.query(true, TABLE_NAME, null,
                            whereClause, whereArgs, null, null, null, null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        pendingFriendArray.put(Friends.cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

            } catch (SQLiteException e){
                e.printStackTrace();
            }
            catch (Exception e) {

                e.printStackTrace();
            }

        return pendingFriendArray;
    }


    /**
     * Returns true when at least one row matches friendId on friend_id or hCode on hello_code. Any
     * extra matches make no difference.
     */
    public static boolean isFriendEntryAlreadyExist(String friendId, String hCode){
        boolean isFiendAlreadyExist;

        Context context = CAApplication.getApplication();
        DatabaseInterface dbIntf = new DatabaseInterface(context);
        SQLiteDatabase db = dbIntf.getReadableDatabase();

        try {
            db.beginTransaction();
            Cursor cursor = db.query(true, TABLE_NAME, null, COLUMN_FRIEND_ID + "=? or " + COLUMN_FRIEND_HELLO_CODE + "=?"
                    , new String[]{friendId, hCode}, null, null, null, null);
           // moveToFirst is true exactly when the result has a row.
           isFiendAlreadyExist =  cursor.moveToFirst();
            cursor.close();
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            // A query that throws an SQLException counts as not found, so the caller cannot tell a
            // failure from a missing entry.
            isFiendAlreadyExist = false;
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }




        return isFiendAlreadyExist;
    }

    /**
     * Writes thirteen values. The Parcel constructor must read them in this exact order and with
     * the same types, or the fields would shift.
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
        dest.writeInt(status);
        dest.writeString(helloCode);
        dest.writeString(proUser);
        dest.writeString(isGold);
    }

    /**
     * Reads the thirteen values in writeToParcel's order: strings, then rank, strings, coins,
     * strings, status, and the last three strings.
     */
    public Friends(Parcel in) {
        friendId = in.readString();
        name = in.readString();
        rank = in.readInt();
        designation = in.readString();
        city = in.readString();
        country = in.readString();
        coins = in.readInt();
        image = in.readString();
        language = in.readString();
        status = in.readInt();
        helloCode = in.readString();
        proUser = in.readString();
        isGold = in.readString();
    }
}
