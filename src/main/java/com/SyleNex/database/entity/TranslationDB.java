/*
 * Stores translation records in an SQLite table called translation_table, and moves them between
 * the database, JSON text and Android parcels. Each static method opens a database through
 * DatabaseInterface, runs a single insert, query, update or delete keyed on record_id or type, and
 * catches errors instead of throwing them. Query results are turned into objects by fromCursor,
 * and writes are built by getValues. These two methods and the parcel pair share one mapping
 * between fields and columns, so any new field must be added to each of them in step.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable record whose public fields mirror the table's columns; isAdView also travels in
 * parcels but has no column.
 */
public class TranslationDB implements Parcelable {
    public String message;
    public String  answer;
    public String  fromLang;
    public String  toLang;
    public String feedbackM;
    public String recordId;
    public String forumId;
    public int isAdView;
    public int bookmark;
    /**
     * Query rows with status 0 or 1 are treated as pending, and status is the last sort key in
     * getAllTranslation.
     */
    public int status;
    public long eta;
    public double lastSeen;
    public String verifiedAnswer;
    public String feedbackV;
    /**
     * Matches the column default added by the version 82 upgrade, so older rows and new objects
     * both read as "translate" unless set otherwise.
     */
    public String type = "translate";
    public String underlineIndices;

    public TranslationDB() {

    }

    /**
     * record_id is the primary key, so lookups, updates and deletes by it touch at most one row;
     * _id is declared but never read or written here.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE translation_table(" +
                        "_id INTEGER," +
                        "record_id TEXT PRIMARY KEY," +
                        "message TEXT," +
                        "answer TEXT," +
                        "forum_id TEXT," +
                        "from_lang TEXT," +
                        "to_lang TEXT," +
                        "bookmark INTEGER," +
                        "status INTEGER," +
                        "lastseen REAL," +
                        "verified_answer TEXT," +
                        "feedbackM TEXT," +
                        "feedbackV TEXT," +
                        "eta LONG," +
                        "type TEXT, " +
                        "underlineIndices TEXT)"
        );
    }

    /**
     * Databases at version 81 or below get the table created from scratch with the full current
     * schema, including type.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion <= 81) {
            onCreate(db);
            return;
        }

        switch (oldVersion) {

            // Only a database coming from version 82 gains the type column; its DEFAULT fills
            // existing rows with 'translate' so the type filters in the list queries still match
            // them.
            case 82:
                //Added type field to table
                db.execSQL("ALTER TABLE translation_table ADD COLUMN type TEXT DEFAULT 'translate'");
        }
    }

    /**
     *
     * @param recordId Record id of the translation to look up.
     * @return NULL reference if no db entry exists for the given recordId,
     * otherwise the translation stored with that recordId.
     */
    public static TranslationDB getTranslation(String recordId) {
        // Stays null when no row matches or when the query throws, so callers cannot tell a
        // missing record from a failed read.
        TranslationDB translation=null;
        Cursor cursor = null;

        try {
            CAApplication context = CAApplication.getApplication();

            SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();

            String[] columns = null;

            // A null column array selects every column, which fromCursor needs because it reads
            // each one by name.
            cursor = db.query("translation_table", columns,
                    "record_id=?", new String[] {recordId}, null, null, null);

            if (cursor.moveToFirst()) {
                translation= new TranslationDB();
                translation = TranslationDB.fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            // Runs on the error path too, so the cursor is released even if query or fromCursor
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return translation;
    }

    /**
     * The cursor must already sit on a row. Columns are looked up by name, so their order in the
     * table does not matter, but every named column must exist or the read fails. isAdView is not
     * read and keeps its default of 0.
     */
    public static TranslationDB fromCursor(Cursor cursor) {
        TranslationDB translation = new TranslationDB();
        translation.recordId = cursor.getString(cursor.getColumnIndex("record_id"));
        translation.forumId = cursor.getString(cursor.getColumnIndex("forum_id"));
        translation.message = cursor.getString(cursor.getColumnIndex("message"));
        translation.answer = cursor.getString(cursor.getColumnIndex("answer"));
        translation.feedbackM = cursor.getString(cursor.getColumnIndex("feedbackM"));
        translation.fromLang = cursor.getString(cursor.getColumnIndex("from_lang"));
        translation.toLang = cursor.getString(cursor.getColumnIndex("to_lang"));
        translation.lastSeen = cursor.getDouble(cursor.getColumnIndex("lastseen"));
        translation.bookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));
        translation.verifiedAnswer = cursor.getString(cursor.getColumnIndex("verified_answer"));
        translation.status = cursor.getInt(cursor.getColumnIndex("status"));
        translation.eta = cursor.getLong(cursor.getColumnIndex("eta"));
        translation.feedbackV = cursor.getString(cursor.getColumnIndex("feedbackV"));
        translation.type = cursor.getString(cursor.getColumnIndex("type"));
        translation.underlineIndices = cursor.getString(cursor.getColumnIndex("underlineIndices"));
        return translation;
    }

    public static long addTranslation(TranslationDB translation) {
        long row = -1;
        try {
            CAApplication context = CAApplication.getApplication();

            SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();

            // With CONFLICT_IGNORE, a record_id already present leaves the stored row unchanged
            // instead of replacing it; row keeps -1 if an exception is thrown before insert
            // returns.
            row = db.insertWithOnConflict("translation_table", null, translation.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return row;
    }

    public static void delete(String recordId) {
        try {
            CAApplication context = CAApplication.getApplication();

            SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();

            // Only SQLiteException is caught here, so any other runtime exception reaches the
            // caller; a record_id with no row deletes nothing.
            db.delete("translation_table", "record_id=?", new String[] {recordId});

        } catch (SQLiteException e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list, never null, when nothing matches or the query fails.
     */
    public static ArrayList<TranslationDB> getAllPendingTranslation(String type) {
        ArrayList<TranslationDB> translations = new ArrayList<>();
        Cursor cursor = null;

        try {
            CAApplication context = CAApplication.getApplication();
            SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();

            String[] columns = null;

            // Status values are bound as the strings "0" and "1" for the integer column. Newest
            // lastseen comes first; for example, rows with lastseen 20.5 and 10.0 come back in
            // that order.
            cursor = db.query("translation_table", columns,
                    "type=? and (status=? or status=?)", new String[] {type, "0", "1"}, null, null, "lastseen DESC");

            if (cursor.moveToFirst()) {
                do {
                    TranslationDB translation = TranslationDB.fromCursor(cursor);
                    translations.add(translation);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return translations;
    }

    public static ArrayList<TranslationDB> getAllTranslation(String type) {
        ArrayList<TranslationDB> translations = new ArrayList<TranslationDB>();
        Cursor cursor = null;

        try {
            CAApplication context = CAApplication.getApplication();

            SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();

            String[] columns = null;

            // Bookmarked rows (higher bookmark value) lead, ties fall back to newest lastseen,
            // then lowest status; for example, rows with (bookmark, lastseen) of (0, 50), (1, 10)
            // and (1, 30) come out as (1, 30), (1, 10), (0, 50).
            cursor = db.query("translation_table", columns,
                    "type=?", new String[] {type}, null, null, "bookmark DESC, lastseen DESC, status ASC");

            if (cursor.moveToFirst()) {
                do {
                    TranslationDB translation = TranslationDB.fromCursor(cursor);
                    translations.add(translation);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return translations;
    }

    public static int updateTranslation(TranslationDB translation) {
        CAApplication context = CAApplication.getApplication();
        SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
        // The change commits only if setTransactionSuccessful is reached; if update throws,
        // endTransaction in the finally block rolls it back.
        db.beginTransaction();

        try {

            // Every mapped column is overwritten from the object, so fields left null or 0 replace
            // stored values; record_id is rewritten with the same value that selects the row.
            db.update("translation_table", translation.getValues(),
                    "record_id=?",
                    new String[] {translation.recordId}
            );

            db.setTransactionSuccessful();

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            db.endTransaction();
        }

        return -1;
    }

    /**
     * Keys are the exact column names used by onCreate and fromCursor; _id and isAdView are left
     * out, and null fields are stored as SQL NULL.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("message", message);
        values.put("answer", answer);
        values.put("from_lang", fromLang);
        values.put("to_lang", toLang);
        values.put("feedbackM", feedbackM);
        values.put("record_id", recordId);
        values.put("forum_id", forumId);
        values.put("bookmark", bookmark);
        values.put("lastseen", lastSeen);
        values.put("verified_answer", verifiedAnswer);
        values.put("status", status);
        values.put("eta", eta);
        values.put("feedbackV", feedbackV);
        values.put("type", type);
        values.put("underlineIndices", underlineIndices);

        return values;
    }

    @Override
    public String toString() {
        // Uses the same keys as the table columns, but org.json drops a key when its value is
        // null, so unset string fields are missing from the output instead of appearing as null.
        JSONObject translationJSON= new JSONObject();
        try {
            translationJSON.put("message", message);
            translationJSON.put("answer", answer);
            translationJSON.put("from_lang", fromLang);
            translationJSON.put("to_lang", toLang);
            translationJSON.put("feedbackM", feedbackM);
            translationJSON.put("record_id", recordId);
            translationJSON.put("forum_id", forumId);
            translationJSON.put("bookmark", bookmark);
            translationJSON.put("lastseen", lastSeen);
            translationJSON.put("verified_answer", verifiedAnswer);
            translationJSON.put("status", status);
            translationJSON.put("eta", eta);
            translationJSON.put("feedbackV", feedbackV);
            translationJSON.put("type", type);
            translationJSON.put("underlineIndices", underlineIndices);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // If a put throws, the JSON built up to that point is still returned.
        return translationJSON.toString();
    }

    /**
     * Android uses this to rebuild objects and arrays from a Parcel, through the Parcel
     * constructor below.
     */
    public static final Creator<TranslationDB> CREATOR = new Creator<TranslationDB>() {
        @Override
        public TranslationDB createFromParcel(Parcel in) {
            return new TranslationDB(in);
        }

        @Override
        public TranslationDB[] newArray(int size) {
            return new TranslationDB[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void	writeToParcel (Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly,
        // because a Parcel is read back in sequence with no field names.
        dest.writeString(recordId);
        dest.writeString(forumId);
        dest.writeString(answer);
        dest.writeString(message);
        dest.writeString(fromLang);
        dest.writeString(toLang);
        dest.writeString(feedbackM);
        dest.writeInt(bookmark);
        dest.writeDouble(lastSeen);
        // isAdView is carried across parcels even though getValues and fromCursor ignore it.
        dest.writeInt(isAdView);
        dest.writeString(verifiedAnswer);
        dest.writeInt(status);
        dest.writeLong(eta);
        dest.writeString(feedbackV);
        dest.writeString(type);
        dest.writeString(underlineIndices);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing one side without the other
     * would shift every later value.
     */
    public TranslationDB (Parcel in) {
        this.recordId = in.readString();
        this.forumId = in.readString();
        this.answer = in.readString();
        this.message = in.readString();
        this.fromLang = in.readString();
        this.toLang = in.readString();
        this.feedbackM = in.readString();
        this.bookmark = in.readInt();
        this.lastSeen = in.readDouble();
        this.isAdView = in.readInt();
        this.verifiedAnswer = in.readString();
        this.status = in.readInt();
        this.eta = in.readLong();
        this.feedbackV = in.readString();
        this.type = in.readString();
        this.underlineIndices = in.readString();
    }

}
