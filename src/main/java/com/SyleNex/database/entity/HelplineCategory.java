/*
 * Stores one helpline category per row of an SQLite table and converts it to and from
 * ContentValues, cursor rows and Parcels. Each static method opens the database through
 * DatabaseInterface with the application context and runs one query, update or delete. On any
 * exception it prints only in debug mode and returns a default such as 0, -1, false, null, an
 * empty list or "". getValues supplies the columns for both insert and update, so it decides what
 * is persisted. Reads for display skip rows whose isDeleted is not 0, and writeToParcel must keep
 * the same field order as the Parcel constructor.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

/**
 * Class for storing meta data of category info.
 */
public class HelplineCategory implements Parcelable {
    /**
     * Paired with categoryName as the key used by equals, hashCode and most where clauses.
     */
    public String userId = "";

    public String categoryName = "";

    /**
     * Persisted in the "title" column.
     */
    public String categoryTitle;

    /**
     * Persisted in the column spelled "decription"; getCategoryList flattens newlines in it,
     * getCategory does not.
     */
    public String categoryDescription;

    public String time;

    /**
     * Starts at 1 for a new instance and is stored as an integer in readStatus.
     */
    public int readStatus = 1;

    /**
     * Reset to 0 in the table by updateUnReadCount.
     */
    public int unreadCount;

    /**
     * Persisted in the "image" column and read back alone by getSenderImageName.
     */
    public String senderImage = "";

    /**
     * These flags are stored as integers; any isDeleted value other than 0 hides the row from
     * getCategoryList and getCategory, but not from isExists.
     */
    public int isBlock = 0;
    public int isMute = 0;
    public int isDeleted = 0;

    /**
     * resetCategoryDescription finds rows by this value.
     */
    public String messageId = "";
    /**
     * mediaType and messageType have no table column and only travel through a Parcel.
     */
    public String mediaType;
    public String messageType;

    /**
     * Not stored in the table; -1 until set, and carried only through a Parcel, as are isPro and
     * searchText.
     */
    public int itemPosition = -1;
    public boolean isPro;

    public String searchText = "";

    public HelplineCategory() {

    }

    /**
     * Creates the table with name as the sole primary key, so one category name can exist only
     * once across all users, whatever its userId. _id is a plain integer column that getValues
     * never fills.
     */
    public static void onCreate(SQLiteDatabase db) {
        // Create table to contain category info
        db.execSQL(
                "CREATE TABLE helplineCategory_table("
                        + "_id INTEGER,"
                        + "userId TEXT,"
                        + "name TEXT PRIMARY KEY NOT NULL,"
                        + "decription TEXT,"
                        + "readStatus INTEGER,"
                        + "unreadCount INTEGER,"
                        + "image TEXT,"
                        + "title TEXT,"
                        + "isBlock INTEGER,"
                        + "isMute INTEGER,"
                        + "isDeleted INTEGER,"
                        + "messageId TEXT,"
                        + "time TEXT"
                        + ")"
        );
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Below version 56 the table is dropped and rebuilt from onCreate, which already has
            // every column, so stored rows are lost and no ALTER is needed.
            if (oldVersion < 56) {
                db.execSQL("DROP TABLE IF EXISTS helplineCategory_table");
                onCreate(db);
            }
            // Only old versions 56 to 60 add columns, each group ending in break: 56–57 add five
            // columns, 58 adds four, 59–60 add only messageId. Versions below 56 or above 60 match
            // no case.
            switch (oldVersion){
                case 56:
                case 57:
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN image TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN isBlock INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN isMute INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN isDeleted INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN messageId TEXT DEFAULT ''");
                    break;
                case 58:
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN isBlock INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN isMute INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN isDeleted INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN messageId TEXT DEFAULT ''");
                    break;
                case 59:
                case 60:
                    db.execSQL("ALTER TABLE helplineCategory_table ADD COLUMN messageId TEXT DEFAULT ''");
                    break;
            }
        } catch (Exception e) {
            // A failing ALTER stops the rest of its case; the exception is swallowed, so the
            // upgrade reports no error.
            if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
        }
    }

    /**
     * Removes every row of this user and also every row whose userId is the literal "unknown";
     * returns the number of rows deleted.
     */
    public static int delete(String userId) {
        int result = 0;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            final String whereClause = "userId=? or userId=?";
            final String[] whereArgs = new String[]{userId, "unknown"};
            result = db.delete("helplineCategory_table", whereClause, whereArgs);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the user's non-deleted rows ordered by the text column time, newest first by string
     * comparison. For example "9" sorts before "10" in descending order. If reading fails partway,
     * the rows already added are still returned.
     */
    public static ArrayList<HelplineCategory> getCategoryList(String userId) {
        ArrayList<HelplineCategory> list = new ArrayList<>();
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            final String whereClause = "userId=? and isDeleted=?";
            final String[] whereArgs = new String[]{userId, "0"};
            // The read runs inside a transaction that endTransaction always closes in the finally
            // block.
            db.beginTransaction();
            try {
                Cursor cursor = db.query("helplineCategory_table", null, whereClause, whereArgs, null, null, "time DESC");
                if (cursor.moveToFirst()) {
                    do {
                        HelplineCategory info = new HelplineCategory();
                        info.userId = cursor.getString(cursor.getColumnIndex("userId"));
                        info.categoryName = cursor.getString(cursor.getColumnIndex("name"));
                        info.categoryTitle = cursor.getString(cursor.getColumnIndex("title"));
                        String description = cursor.getString(cursor.getColumnIndex("decription"));
                        // A null description stays null; otherwise outer whitespace is trimmed and
                        // each "\n" becomes a space. For example, "  Hi\nthere \n" becomes "Hi
                        // there". Other line breaks such as "\r" are left as they are.
                        if(description != null) {
                            description = description.trim();
                            description = description.replaceAll("\n", " ");
                            description = description.trim();
                        }
                        info.categoryDescription = description;
                        info.time = cursor.getString(cursor.getColumnIndex("time"));
                        info.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
                        info.unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
                        info.senderImage = cursor.getString(cursor.getColumnIndex("image"));
                        info.isBlock = cursor.getInt(cursor.getColumnIndex("isBlock"));
                        info.isMute = cursor.getInt(cursor.getColumnIndex("isMute"));
                        info.isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
                        info.messageId = cursor.getString(cursor.getColumnIndex("messageId"));
                        list.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts with CONFLICT_IGNORE, so a name that already exists keeps its old row and the call
     * returns -1. An existing row has to be changed through updateMessageCategory.
     */
    public static long storeMessageCategory(HelplineCategory categoryInfo) {
        long result = -1;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            result = db.insertWithOnConflict("helplineCategory_table", null, categoryInfo.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches on userId and name and writes every column from getValues, so a null field
     * overwrites the stored value with null. Returns the number of rows changed, which is 0 when
     * nothing matches or on error.
     */
    public static int updateMessageCategory(HelplineCategory categoryInfo) {
        int result = 0;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            final String whereClause = "userId=? and name=?";
            final String[] whereArgs = new String[]{categoryInfo.userId, categoryInfo.categoryName};

            result = db.update("helplineCategory_table", categoryInfo.getValues(), whereClause, whereArgs);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes only the single category of this user; returns rows removed.
     */
    public static int delete(String userId, String categoryName) {
        int result = 0;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            final String whereClause = "userId=? and name=?";
            final String[] whereArgs = new String[]{userId, categoryName};
            result = db.delete("helplineCategory_table", whereClause, whereArgs);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return result;
    }

    /**
     * The parameters come as category name then user, while the query binds userId first. The
     * result is true for any matching row, including one marked deleted.
     */
    public static boolean isExists(String categoryName, String userId) {
        boolean exists = false;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] selectionArgs = {userId, categoryName};
            db.beginTransaction();
            try {
                Cursor cursor = db.query("helplineCategory_table", null, "userId=? and name=?", selectionArgs, null, null, null);
                exists = cursor.moveToFirst();
                cursor.close();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return exists;
    }

    /**
     * Returns null when the row is absent, marked deleted, or the query throws. The description is
     * returned without the newline flattening that getCategoryList applies.
     */
    public static HelplineCategory getCategory(String categoryName, String userId) {
        HelplineCategory helplineCategory = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            String[] selectionArgs = {userId, categoryName, "0"};
            Cursor cursor = db.query("helplineCategory_table", null, "userId=? and name=? and isDeleted=?", selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                helplineCategory = new HelplineCategory();
                helplineCategory.userId = cursor.getString(cursor.getColumnIndex("userId"));
                helplineCategory.categoryName = cursor.getString(cursor.getColumnIndex("name"));
                helplineCategory.categoryTitle = cursor.getString(cursor.getColumnIndex("title"));
                helplineCategory.categoryDescription = cursor.getString(cursor.getColumnIndex("decription"));
                helplineCategory.time = cursor.getString(cursor.getColumnIndex("time"));
                helplineCategory.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
                helplineCategory.unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
                helplineCategory.senderImage = cursor.getString(cursor.getColumnIndex("image"));
                helplineCategory.isBlock = cursor.getInt(cursor.getColumnIndex("isBlock"));
                helplineCategory.isMute = cursor.getInt(cursor.getColumnIndex("isMute"));
                helplineCategory.isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
                helplineCategory.messageId = cursor.getString(cursor.getColumnIndex("messageId"));
            }
            cursor.close();

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return helplineCategory;
    }

    /**
     * The where clause is null, so every row in the table gets this userId, whoever it belonged
     * to. The database is opened before the try, so a failure to open reaches the caller instead
     * of returning 0.
     */
    public static int updateUserId(String userId) {
        int id = 0;
        Context context = CAApplication.getApplication();
        DatabaseInterface helper = new DatabaseInterface(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            db.beginTransaction();
            id = db.update("helplineCategory_table", values, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Binding "0" to unreadCount!=? updates only rows whose count is not already zero. The result
     * counts real changes: a row with a count of 3 gives 1, a row already at 0 gives 0.
     */
    public static int updateUnReadCount(String userId, String categoryName) {
        int result = 0;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] selectionArg = {userId, categoryName, "0"};

            ContentValues values = new ContentValues();
            values.put("unreadCount", 0);

            result = db.update("helplineCategory_table", values, "userId=? and name=? and unreadCount!=?", selectionArg);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the description with the fixed text "Message" on rows of this user whose stored
     * messageId matches; the number of affected rows is not returned.
     */
    public static void resetCategoryDescription(String userId, String messageId) {

        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            String defaultDescription = "Message";
            String[] whereArgs = {userId, messageId};
            ContentValues values = new ContentValues();
            values.put("decription", defaultDescription);
            db.update("helplineCategory_table", values, "userId=? and messageId=?", whereArgs);

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    /**
     * Returns "" when no row matches; a row whose image column is null gives null instead.
     */
    public static String getSenderImageName(String categoryName, String userId) {
        String name ="";
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface helper = new DatabaseInterface(context);
            SQLiteDatabase db = helper.getWritableDatabase();

            String[] selectionArgs = {userId, categoryName};
            Cursor cursor = db.query("helplineCategory_table", null, "userId=? and name=?", selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("image"));
            }
            cursor.close();

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return name;
    }

    /**
     * Two categories are equal when userId and categoryName match ignoring case. All other fields,
     * including flags and counts, are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if ((o == null)) {
            result = false;
        } else if (o == this) {
            result = true;
        } else if (!(o instanceof HelplineCategory)) {
            result = false;
        } else {
            HelplineCategory info = (HelplineCategory) o;
            if (userId.equalsIgnoreCase(info.userId) && categoryName.equalsIgnoreCase(info.categoryName)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each key is a column name from onCreate; _id and the fields that are not persisted are left
     * out.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("name", categoryName);
        values.put("decription", categoryDescription);
        values.put("title", categoryTitle);
        values.put("readStatus", readStatus);
        values.put("time", time);
        values.put("unreadCount", unreadCount);
        values.put("image", senderImage);
        values.put("isBlock", isBlock);
        values.put("isMute", isMute);
        values.put("isDeleted", isDeleted);
        values.put("messageId", messageId);
        return values;
    }

    /**
     * Folds case on both keys the same way equals compares them, so objects that are equal get the
     * same hash.
     */
    @Override
    public int hashCode() {
        return caseInsensitiveHash(categoryName) + caseInsensitiveHash(userId);
    }

    /**
     * Builds a String-style polynomial hash over case-folded characters; an empty string gives 0
     * and int overflow wraps silently.
     */
    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Upper then lower case maps 'A' and 'a' both to 97. For example "Ab" gives h = 97,
            // then 31*97 + 98 = 3105, the same as "aB".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        return "categoryName = " + categoryName + " ,userId = " + userId;
    }

    /**
     * Used by Android to rebuild instances through the Parcel constructor.
     */
    public static final Creator<HelplineCategory> CREATOR = new Creator<HelplineCategory>() {
        @Override
        public HelplineCategory createFromParcel(Parcel in) {
            return new HelplineCategory(in);
        }

        @Override
        public HelplineCategory[] newArray(int size) {
            return new HelplineCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field;
     * isPro goes as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(categoryName);
        dest.writeString(categoryTitle);
        dest.writeString(categoryDescription);
        dest.writeString(time);
        dest.writeInt(readStatus);
        dest.writeInt(unreadCount);
        dest.writeString(senderImage);
        dest.writeInt(isBlock);
        dest.writeInt(isMute);
        dest.writeInt(isDeleted);
        dest.writeString(messageId);
        dest.writeString(mediaType);
        dest.writeString(messageType);
        dest.writeInt(itemPosition);
        dest.writeString(searchText);
        dest.writeByte((byte) (isPro ? 1 : 0));


    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any byte other than 0 restores
     * isPro as true.
     */
    public HelplineCategory(Parcel in) {
        userId = in.readString();
        categoryName = in.readString();
        categoryTitle = in.readString();
        categoryDescription = in.readString();
        time = in.readString();
        readStatus = in.readInt();
        unreadCount = in.readInt();
        senderImage = in.readString();
        isBlock = in.readInt();
        isMute = in.readInt();
        isDeleted = in.readInt();
        messageId = in.readString();
        mediaType = in.readString();
        messageType = in.readString();
        itemPosition = in.readInt();
        searchText = in.readString();
        isPro = in.readByte() != 0;
    }


}
