/*
 * Stores conversation records in the SQLite table DubbingTable, keyed by id plus language, and
 * carries them between Android components as a Parcelable. onCreate builds the table, and
 * onUpgrade builds it again for schema versions up to 61. saveDubbing writes a record by updating
 * an existing row or inserting a new one. getDubbingById turns one row into a JSON object.
 * getDubbingTitleOfIdFromTable reads only the "Title" key stored inside the data JSON. getValues,
 * writeToParcel and the Parcel constructor all handle the same seven fields, and the two Parcel
 * methods must use the same order.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public field matches one column of DubbingTable; convData holds the raw JSON text of the
 * data column.
 */
public class Dubbing implements Parcelable {
    public int convId;
    public String convData;
    public String title;
    public String category;
    public String difficulty;
    public String language;
    /**
     * Stored in the column named organization, not org.
     */
    public int org;

    /**
     * Returns the data column parsed as JSON, with title, category and difficulty from their own
     * columns added on top. It returns an empty JSONObject when no row matches, when the query
     * throws, or when data is not valid JSON.
     */
    public static JSONObject getDubbingById(int id, String language) {
        SQLiteDatabase writableDatabase = null;
        Cursor cursor = null;
        JSONObject conversationData = new JSONObject();
        CAApplication app = CAApplication.getApplication();
        writableDatabase = new DatabaseInterface(app).getWritableDatabase();
        String selectClause = "language=? and id=?";
        String[] whereArgs = new String[]{language, String.valueOf(id)};
        // If the query throws, cursor stays null, both checks below are skipped, and the empty
        // object is returned.
        writableDatabase.beginTransaction();
        try {
            cursor = writableDatabase.query("DubbingTable", null, selectClause, whereArgs, null, null, null);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            writableDatabase.endTransaction();
        }
        // Only the first row is read; the primary key on (id, language) allows at most one match.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                String data = cursor.getString(cursor.getColumnIndex("data"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                // The columns are put after parsing, so they replace same-named keys from data:
                // data {"title":"x"} with a title column of "y" returns "title":"y".
                conversationData = new JSONObject(data);
                conversationData.put("title", title);
                conversationData.put("category", category);
                conversationData.put("difficulty", difficulty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return conversationData;
    }

    /**
     * Returns the "Title" key (capital T) from the data JSON, or "Conversation" when no row has
     * it. A caller may pass an open database; if it passes null, one is opened here.
     */
    public static String getDubbingTitleOfIdFromTable(int convId, SQLiteDatabase writableDatabase) {
        Cursor cursor;

        String title = "Conversation";

        if (writableDatabase == null) {
            CAApplication app = CAApplication.getApplication();
            writableDatabase = new DatabaseInterface(app).getWritableDatabase();
        }

        try {
            String selection = "id=?";
            writableDatabase.beginTransaction();
            String[] selectionArgs = new String[]{String.valueOf(convId)};
            // Matches on id only, so rows in every language are returned.
            cursor = writableDatabase.query("DubbingTable", null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // Each row is visited and a later row's Title replaces an earlier one: en with "A"
                // and fr with "B" gives whichever comes last in cursor order, while en with "A"
                // and fr without Title gives "A".
                do {
                    try {
                        String data = cursor.getString(cursor.getColumnIndex("data"));
                        JSONObject conv = new JSONObject(data);
                        if (conv.has("Title"))
                            title = conv.getString("Title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Marked successful only after the cursor is read; a SQLException skips this, and
            // endTransaction then rolls back.
            writableDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }

        return title;
    }

    /**
     * The composite primary key lets the same id appear once for each language.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE DubbingTable(id INTEGER,data TEXT,title TEXT,category TEXT,difficulty TEXT," +
                "language TEXT,organization INTEGER," +
                "PRIMARY KEY(id,language))");
    }



    /**
     * Builds the table for databases at version 61 or lower. CREATE TABLE has no IF NOT EXISTS, so
     * an error such as the table already existing is caught and printed only in debug mode.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion<=61)
            try {
                onCreate(database);
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
    }

    /**
     * Looks up the id and language together. If a row with this id and language exists, it is
     * updated; otherwise a new row is inserted.
     */
    public static void saveDubbing(Dubbing Dubbing) {
        CAApplication app = CAApplication.getApplication();
        SQLiteDatabase db = new DatabaseInterface(app).getWritableDatabase();
        Cursor dub;
        try {
            // The lookup and the write share one transaction, so the existence check and the
            // update or insert happen as one unit.
            db.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("id", Dubbing.convId);
            values.put("data", Dubbing.convData);
            values.put("title", Dubbing.title);
            values.put("category", Dubbing.category);
            values.put("difficulty", Dubbing.difficulty);
            values.put("language", Dubbing.language);
            values.put("organization", Dubbing.org);
            // Uses the same id and language pair as the primary key, so the check matches the row
            // an insert would collide with.
            dub = db.query("DubbingTable", null, "id=? and language=?", new String[]{String.valueOf(Dubbing.convId), Dubbing.language}, null, null, null);
            // The cursor is closed before writing because only its existence matters. The logged
            // count is the number of rows the update changed.
            if (dub.moveToFirst()) {
                dub.close();
                //if a row with this id and language exists, update it
                        long rowsUpdated = db.update("DubbingTable",
                                values, "id=? and language=?", (new String[]{String.valueOf(Dubbing.convId), Dubbing.language}));

                        Log.d("ConversationOneTime", Dubbing.convId + " 1: " + rowsUpdated);
            } else {
                //if there is no row with this id and language, insert one
                dub.close();
                // With CONFLICT_IGNORE, a row that collides on (id, language) is skipped rather
                // than raising an error, and the logged value is then -1 instead of a row id.
                long inserted = db.insertWithOnConflict("DubbingTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("ConversationOneTime", Dubbing.convId + " 2: " + inserted);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The error is printed and setTransactionSuccessful is skipped, so endTransaction
            // rolls back the write.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the same column map that saveDubbing builds inline, with org stored under
     * organization.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("id", convId);
        values.put("data", convData);
        values.put("title", title);
        values.put("category", category);
        values.put("difficulty", difficulty);
        values.put("language", language);
        values.put("organization", org);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes an int, five strings and an int; Dubbing(Parcel) must read them in exactly this
        // order.
        parcel.writeInt(convId);
        parcel.writeString(convData);
        parcel.writeString(title);
        parcel.writeString(category);
        parcel.writeString(difficulty);
        parcel.writeString(language);
        parcel.writeInt(org);
    }

    /**
     * Android calls this to rebuild Dubbing objects and arrays from a Parcel.
     */
    public static final Creator<Dubbing> CREATOR =  new Creator<Dubbing>() {
        @Override public Dubbing createFromParcel(Parcel source) {
            return new Dubbing(source);
        }
        @Override public Dubbing[] newArray(int size) {
            return new Dubbing[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; any change in order puts values into
     * the wrong fields.
     */
    public Dubbing(Parcel parcel) {
        convId = parcel.readInt();
        convData = parcel.readString();
        title = parcel.readString();
        category = parcel.readString();
        difficulty = parcel.readString();
        language = parcel.readString();
        org = parcel.readInt();
    }

    /**
     * Leaves convId and org at 0 and every string null until the caller sets them.
     */
    public Dubbing() {
    }
}
